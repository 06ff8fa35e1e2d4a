/*
 * Fills the home list with two kinds of product rows, chosen by each BaseItem's item type. Type 0
 * inflates viewitem1 and casts the item to PhysicalProduct to show price, introduction and name.
 * Type 1 inflates viewitem2 and casts it to PPP_Product to show start amount, term, name and rate
 * with unit suffixes. Tapping a row opens PhysicalProductDet or PPPDetail with "productId".
 * Tapping the buy icon shows a dialog that its yes button dismisses.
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

public class HomeAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Set only by the constructor; getCount treats null as an empty list.
	 */
	private List<BaseItem> mData = null;

	public HomeAdapter(Context context, List<BaseItem> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getItemViewType(int position) {
		// Must return 0 or 1, and must match the item's class: a type-0 item has to be a
		// PhysicalProduct and a type-1 item a PPP_Product, or the casts in getView throw
		// ClassCastException.
		return mData.get(position).getItem_type();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int i) {
		return mData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		ViewHolder1 viewHolder1 = null;
		ViewHolder2 viewHolder2 = null;
		// Declared final so the row click listener created in this call can read it.
		final int itemType = getItemViewType(position);
		
		//判断类型。0为实物。1为PPP；根据不同的类型显示不同的内容如下。
		
		if (itemType == 0) {

			// 有convertView直接用。没有就创建
			if (convertView == null) //
			{
				viewHolder1 = new ViewHolder1();// /创建

				// Passing the parent with attachToRoot false uses the parent's layout params
				// without adding the row to it, since the ListView adds the row itself.
				View viewItem1 = mInflater.inflate(R.layout.viewitem1, viewGroup, false);// ConvertView
				viewHolder1.tv_price = (TextView) viewItem1
						.findViewById(R.id.tv_price);//TextView
				viewHolder1.tv_description = (TextView) viewItem1
						.findViewById(R.id.tv_description);//TextView
				viewHolder1.tv_name = (TextView) viewItem1//TextView
						.findViewById(R.id.tv_name);
				viewHolder1.iv_home_buy2 = (ImageView) viewItem1//ImageView
						.findViewById(R.id.iv_home_buy2);

				viewItem1.setTag(viewHolder1);//setTag到viewItem1
				convertView = viewItem1;//添加到convertView里面

				// 点击弹出弹窗。
				viewHolder1.iv_home_buy2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// This listener is set only when the row is inflated, because it does not
						// depend on the position and stays valid when the row is reused.
						open_succeedDialog();//点击开启“弹窗”

					}
				});

			} 
			else //重新调用
			{
				viewHolder1 = (ViewHolder1) convertView.getTag();
			}
			// 内容。
			PhysicalProduct pp = (PhysicalProduct) mData.get(position);

			// String concatenation applies to whatever getProductPrice returns; for example, 199
			// is shown as "199元".
			viewHolder1.tv_price.setText(pp.getProductPrice() + "元");//价格
			// Two tab characters indent the start of the introduction text.
			viewHolder1.tv_description.setText("\t\t"
					+ pp.getProductIntroduction()); //简介

			viewHolder1.tv_name.setText(pp.getProductName());//产品名称
		} else if (itemType == 1) {

			// 有convertView直接用。没有就创建
			if (convertView == null) //
			{
				viewHolder2 = new ViewHolder2();// /创建
				View viewItem2 = mInflater.inflate(R.layout.viewitem2,
						viewGroup, false); //conterView
				viewHolder2.tv_startMoney = (TextView) viewItem2//TextView
						.findViewById(R.id.tv_startMoney);
				viewHolder2.tv_deadline = (TextView) viewItem2
						.findViewById(R.id.tv_deadline);//TextView
				viewHolder2.tv_name = (TextView) viewItem2//TextView
						.findViewById(R.id.tv_name);
				viewHolder2.tv_rate = (TextView) viewItem2//TextView
						.findViewById(R.id.tv_rate);
				viewHolder2.iv_home_buy = (ImageView) viewItem2//ImageView
						.findViewById(R.id.iv_home_buy);

				viewItem2.setTag(viewHolder2);//setTag到viewItem2
				convertView = viewItem2;//添加到convertView里面

				// 点击立即投资弹窗。
				viewHolder2.iv_home_buy.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						open_succeedDialog();//点击开启“弹窗”
					}
				});

			} else //重新调用
			{
				viewHolder2 = (ViewHolder2) convertView.getTag();
			}
			// 内容。
			PPP_Product ppp = (PPP_Product) mData.get(position);

			// For example, a start amount of 1000, a term of 90 and a rate of 6.5 are shown as
			// "1000元", "90天" and "6.5%".
			viewHolder2.tv_startMoney.setText(ppp.getStartMoney()
					+ "元"); //起投金额
			viewHolder2.tv_deadline.setText(
					ppp.getInvestmentDeadline() + "天" ); //投资期限

			viewHolder2.tv_name.setText(ppp.getProductName());//产品名称
			viewHolder2.tv_rate.setText(ppp.getExpectedRate()
					+ "%"); //预期利率
		}

		// 监听事件。
		convertView.setOnClickListener(new View.OnClickListener()//点击弹出PPP完整内容：OR：点击弹出实物完整内容
		{

			@Override
			public void onClick(View v) {

				// 跳转。
				if (itemType == 0) {// 实物
					// The row listener is replaced on each getView, so it captures this call's
					// position and type and reads the list when the tap happens.
					PhysicalProduct pp = (PhysicalProduct) mData.get(position);
					mContext.startActivity(new Intent(mContext,
							PhysicalProductDet.class).putExtra("productId",
							pp.getId()));
				} else if (itemType == 1) {// 理财
					PPP_Product ppp = (PPP_Product) mData.get(position);
					mContext.startActivity(new Intent(mContext, PPPDetail.class)
							.putExtra("productId", ppp.getId()));
				}
			}
		});

		return convertView;
	}

	/**
	 * Fields are filled once when the row is inflated and kept in the row's tag; ViewHolder2 does
	 * the same for PPP rows.
	 */
	public final class ViewHolder1 {
		public TextView tv_price;
		public TextView tv_description;
		public TextView tv_name;
		ImageView iv_home_buy2;
	}

	public final class ViewHolder2 {
		public TextView tv_startMoney;
		public TextView tv_deadline;
		public TextView tv_name;
		public TextView tv_rate;
		ImageView iv_home_buy;

	}

	//是否购买弹窗
	private void open_succeedDialog() {
		// A new dialog is built on each tap, using the BuyDialogTheme_BuyDialog style.
		final Dialog mDialog = new Dialog(mContext,
				R.style.BuyDialogTheme_BuyDialog);
		// Sets the window background before setContentView.
		mDialog.getWindow().setBackgroundDrawableResource(
				R.drawable.dialog_pspbackground);

		mDialog.setContentView(R.layout.buy_dialog);
		// The yes button only dismisses the dialog; nothing else is done on confirm.
		Button bt_yes = (Button) mDialog.findViewById(R.id.bt_yes);
		bt_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});
		mDialog.show();
	}
}
