/*
 * Feeds a ListView with a mixed list of BaseItem rows and picks one of two layouts from each
 * item's type. Type 0 items are cast to PhysicalProduct and show name, description and price. Type
 * 1 items are cast to PPP_Product and show name, rate, starting amount and deadline. Widgets are
 * looked up once per inflated row and kept in a holder stored as the row's tag, so recycled rows
 * are rebound without findViewById. Tapping a row starts the matching detail activity with the
 * item's id as "productId", and tapping the buy icon opens a confirmation dialog that its yes
 * button closes.
 */
package com.selvator.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvator.R;
import com.selvator.activity.PPPDetail;
import com.selvator.activity.PhysicalProductDet;
import com.selvator.model.BaseItem;
import com.selvator.model.PPP_Product;
import com.selvator.model.PhysicalProduct;

import java.util.List;

public class ProductAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Each element's item type must agree with its class, 0 for PhysicalProduct and 1 for
	 * PPP_Product, because getView and the row click handler cast by type alone.
	 */
	private List<BaseItem> mData = null;

	public ProductAdapter(Context c , List<BaseItem> lstData){
		mContext = c;
		mInflater = LayoutInflater.from(mContext);
		mData = lstData;
	}
	
	@Override
	public int getItemViewType(int position) {
		BaseItem item = mData.get(position);
		return item.getItem_type();
	}

	@Override
	public int getViewTypeCount() {
		// ListView only hands back a recycled view of the same type, which is what lets getView
		// cast the tag to the holder class of the current type.
		return 2;
	}
	
	@Override
	public int getCount() {
		return mData==null?0:mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Read once here and captured by the row click listener below, so the click branch always
		// matches the layout bound in this call.
		final int itemType = getItemViewType(position);
		
		if (itemType == 0){
			ViewHolder1 holder = null; 
			//convertView为null的时候初始化
			if (convertView == null) { 
				//初始化当前view，获得list_item的layout文件  
				holder = new ViewHolder1();
				// Passing the parent with attachToRoot false gives the row the parent's layout
				// params while leaving the attaching to ListView.
				convertView = mInflater.inflate(R.layout.physicalproduct_item, parent,false); 
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name); 
				// Bold is set on the paint once at inflation and stays in effect when the row is
				// recycled.
				holder.tv_name.getPaint().setFakeBoldText(true);
				holder.tv_description = (TextView)convertView.findViewById(R.id.tv_description); 
				holder.tv_price = (TextView)convertView.findViewById(R.id.tv_price); 
				holder.iv_buy = (ImageView)convertView.findViewById(R.id.iv_buy);
				//得到了隐藏 在view中的holder，赋值给view  
				convertView.setTag(holder);
				// The buy listener does not depend on position, so it is set only when the row is
				// first inflated and survives recycling.
				holder.iv_buy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						open_succeedDialog();
					}
				});
			} else { 
				//如果不为null，重用holder  
				holder = (ViewHolder1)convertView.getTag();
			}
			PhysicalProduct pp = (PhysicalProduct)mData.get(position);
			holder.tv_name.setText(pp.getProductName());
			// Two leading tab characters indent the description text.
			holder.tv_description.setText("\t\t"+pp.getProductIntroduction());
			holder.tv_price.setText(pp.getProductPrice());
		} else
		if (itemType == 1) {
			ViewHolder2 holder = null; 
			//convertView为null的时候初始化
			if (convertView == null) { 
				//初始化当前view，获得list_item的layout文件  
				holder = new ViewHolder2();
				convertView = mInflater.inflate(R.layout.ppp_item, parent,false); 
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name); 
				holder.tv_name.getPaint().setFakeBoldText(true);
				holder.tv_rate = (TextView)convertView.findViewById(R.id.tv_rate); 
				holder.tv_investMoney = (TextView)convertView.findViewById(R.id.tv_investMoney); 
				holder.tv_deadline = (TextView)convertView.findViewById(R.id.tv_deadline); 
				holder.iv_buy = (ImageView)convertView.findViewById(R.id.iv_buy);
				//得到了隐藏 在view中的holder，赋值给view  
				convertView.setTag(holder);
				holder.iv_buy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						open_succeedDialog();
					}
				});
			} else { 
				//如果不为null，重用holder  
				holder = (ViewHolder2)convertView.getTag();
			}
			PPP_Product ppp = (PPP_Product)mData.get(position);
			holder.tv_investMoney.setText(ppp.getStartMoney()+"元");
			holder.tv_deadline.setText(ppp.getInvestmentDeadline()+"天");
			holder.tv_name.setText(ppp.getProductName());
			holder.tv_rate.setText(ppp.getExpectedRate()+"%");
		}
		// Set on every bind, unlike the buy listener, because it captures the current position;
		// the item is looked up again from mData at click time.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (itemType == 0){
					PhysicalProduct pp = (PhysicalProduct)mData.get(position);
					mContext.startActivity(new Intent(mContext,PhysicalProductDet.class).putExtra("productId", pp.getId()));
				} else
				if (itemType == 1) {
					PPP_Product ppp = (PPP_Product)mData.get(position);
					mContext.startActivity(new Intent(mContext,PPPDetail.class).putExtra("productId",ppp.getId()));
				}
			}
		});
		return convertView;
	}
	
	private void open_succeedDialog() {
		// A new dialog is built on each buy tap from the adapter's context, so that context must
		// be able to show windows, as an Activity can.
		final Dialog mDialog = new Dialog(mContext, R.style.Dialog);
		mDialog.getWindow().setBackgroundDrawableResource(
				R.drawable.selector_dialog_background);
		mDialog.setContentView(R.layout.dialog_buyapply);
		
		Button bt_yes = (Button) mDialog.findViewById(R.id.buy_yes);
		
		bt_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Confirming only dismisses the dialog; nothing else is triggered.
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
	
	public final class ViewHolder1 { 
		public TextView tv_name; 
		public TextView tv_description;
		public TextView tv_price; 
		public ImageView iv_buy;
	}
	
	public final class ViewHolder2 {
		public TextView tv_name; 
		public TextView tv_rate;
		public TextView tv_investMoney; 
		public TextView tv_deadline; 
		public ImageView iv_buy;
	}
}
