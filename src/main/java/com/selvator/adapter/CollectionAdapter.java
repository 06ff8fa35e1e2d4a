/*
 * Shows a user's saved products with two row layouts chosen by category code, and each row has a
 * delete icon. Tapping the icon opens a confirmation dialog, and confirming calls deleteProduct.
 * That method posts the record's id and, on success, removes the item and refreshes the list.
 * Tapping elsewhere on a row opens the detail screen that matches its row type, keyed by the
 * product id.
 */
package com.selvator.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.R;
import com.selvator.activity.PPPDetail;
import com.selvator.activity.PhysicalProductDet;
import com.selvator.model.Product;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.OkHttpClientManager;
import com.selvator.utils.OkHttpClientManager.Param;
import com.selvator.utils.OkHttpClientManager.ResultCallback;
import com.squareup.okhttp.Request;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionAdapter extends BaseAdapter {
	/**
	 * The list is held by reference, so deletions made here change the same list object the caller
	 * passed in.
	 */
	private List<Product> pList;

	private LayoutInflater mInflater;
	private Context context;

	public CollectionAdapter(Context context, List<Product> pList) {
		this.context = context;
		this.pList = pList;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Category "product_0009" maps to type 0 and "product_0010" to type 1, and any other code also
	 * falls back to 0. Values must stay below getViewTypeCount's 2. The list only hands back a
	 * recycled row of the same type, which is what keeps the ViewHolder casts in getView valid.
	 */
	@Override
	public int getItemViewType(int position) {
		int ItemViewType = 0;
		if (pList.get(position).getCategoryCode().equals("product_0009")) {
			ItemViewType = 0;
		} else if (pList.get(position).getCategoryCode().equals("product_0010")) {
			ItemViewType = 1;
		}
		return ItemViewType;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// A null list is reported as empty.
		return pList == null ? 0 : pList.size();
	}

	@Override
	public Object getItem(int position) {
		return pList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each row type inflates its own layout once and caches its child views in a holder stored as
	 * the tag, and recycled rows reuse that holder. Listeners are set again on every bind, so a
	 * reused row always acts on its current position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final int itemType = getItemViewType(position);
		if (itemType == 0) {
			ViewHolder1 viewHolder1;
			if (convertView == null) {
				viewHolder1 = new ViewHolder1();
				View viewItem1 = mInflater.inflate(
						R.layout.product_list_item_s_collection, viewGroup, false);
				viewHolder1.tv_price = (TextView) viewItem1.findViewById(R.id.tv_price);
				viewHolder1.tv_description = (TextView) viewItem1.findViewById(R.id.tv_description);
				viewHolder1.tv_name = (TextView) viewItem1.findViewById(R.id.tv_name);
				viewHolder1.iv_buy = (ImageView) viewItem1.findViewById(R.id.iv_buy);
				viewItem1.setTag(viewHolder1);
				convertView = viewItem1;
			} else {
				viewHolder1 = (ViewHolder1) convertView.getTag();
			}
			Product p1 = pList.get(position);
			viewHolder1.tv_price.setText(p1.getpPrice() + "元");
			viewHolder1.tv_description.setText("\t" + p1.getProductName());
			viewHolder1.tv_name.setText(p1.getProductName());
			viewHolder1.iv_buy.setImageResource(R.drawable.deletecollect);
			viewHolder1.iv_buy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog("是否删除该收藏?", position);
				}
			});
		} else if (itemType == 1) {
			ViewHolder2 viewHolder2;
			if (convertView == null) {
				viewHolder2 = new ViewHolder2();
				View viewItem2 = mInflater.inflate(
						R.layout.product_list_item_s_s_collection, viewGroup,
						false);
				viewHolder2.tv_startMoney = (TextView) viewItem2
						.findViewById(R.id.tv_startMoney);
				viewHolder2.tv_deadline = (TextView) viewItem2
						.findViewById(R.id.tv_deadline);
				viewHolder2.tv_name = (TextView) viewItem2
						.findViewById(R.id.tv_name);
				viewHolder2.tv_rate = (TextView) viewItem2
						.findViewById(R.id.tv_rate);
				viewHolder2.iv_buy = (ImageView) viewItem2.findViewById(R.id.iv_buy);
				viewItem2.setTag(viewHolder2);
				convertView = viewItem2;
			} else {
				viewHolder2 = (ViewHolder2) convertView.getTag();
			}
			Product p2 = pList.get(position);
			viewHolder2.tv_startMoney.setText(p2.getStartMoney() + "元");
			viewHolder2.tv_deadline.setText(p2.getInvestmentDeadline() + "天");
			viewHolder2.tv_name.setText(p2.getProductName());
			viewHolder2.tv_rate.setText(p2.getExpectedRate()+"%");
			viewHolder2.iv_buy.setImageResource(R.drawable.deletecollect);
			viewHolder2.iv_buy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog("是否删除该收藏?", position);
				}
			});
		}

		// Type 0 rows open PhysicalProductDet and type 1 rows open PPPDetail, both given the
		// product id. Clicks on the delete icon are handled by the icon's own listener.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemType == 0) {
					Product pp = pList.get(position);
					context
							.startActivity(new Intent(context,
									PhysicalProductDet.class).putExtra(
									"productId", pp.getProductId()));
				} else if (itemType == 1) {
					Product ppp = pList.get(position);
					context.startActivity(new Intent(context, PPPDetail.class)
							.putExtra("productId", ppp.getProductId()));
				}
			}
		});

		return convertView;
	}

	public final class ViewHolder1 {
		public TextView tv_price;
		public TextView tv_description;
		public TextView tv_name;
		public ImageView iv_buy;;
	}

	public final class ViewHolder2 {
		public TextView tv_startMoney;
		public TextView tv_deadline;
		public TextView tv_name;
		public TextView tv_rate;
		public ImageView iv_buy;
	}

	/**
	 * Posts the collection record id from getId, which is different from the productId used for
	 * navigation. Status "0" removes the item at the captured position and calls
	 * notifyDataSetChanged so the rows redraw. Any other status shows a failure toast, and network
	 * or parse errors are only logged.
	 */
	protected void deleteProduct(String id, final int position) {
		LoadingDialog.openDialog(context);
		OkHttpClientManager.postAsyn("http://service.example/app/collection/deleteProduct",
				new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				LoadingDialog.closeDialog();
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response) {
				LoadingDialog.closeDialog();
				try {
					JSONObject resp = new JSONObject(response);
					String status = resp.getString("status");
					if ("0".equals(status)) {
						Toast.makeText(context, "删除收藏成功", Toast.LENGTH_SHORT).show();
						pList.remove(pList.get(position));
						notifyDataSetChanged();	
					}else{
						Toast.makeText(context, "删除收藏失败", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Param[] { new Param("id", id) });
	}

	/**
	 * Only the positive button sends the delete request; the negative button just dismisses the
	 * dialog.
	 */
	protected void dialog(String message, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteProduct(pList.get(position).getId(), position);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
