/*
 * Lists product records showing name, date and total held amount. Tapping a row opens OrderDetails
 * with that record's id.
 */
package com.selvator.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvator.R;
import com.selvator.activity.OrderDetails;
import com.selvator.model.Product;

import java.util.List;

public class CommitionAdapter extends BaseAdapter {
	private Context context;
	private List<Product> clctList;

	public CommitionAdapter(Context context, List<Product> clctList) {
		this.context = context;
		this.clctList = clctList;
	}

	@Override
	public int getCount() {
		return clctList.size();
	}

	@Override
	public Object getItem(int position) {
		return clctList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Child views are looked up once per inflated row and kept in the tag. On reuse, the holder
	 * created at the top is replaced by the cached one. The click listener is reassigned on each
	 * bind so it uses the current position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.product_list_item_s_commition, null);

			viewHolder.rl_commition_item = (RelativeLayout)convertView.findViewById(R.id.rl_commition_item);
			viewHolder.productName = (TextView) convertView.findViewById(R.id.tv_productName);
			viewHolder.pDate = (TextView) convertView.findViewById(R.id.collect_date);
			viewHolder.startMoney = (TextView) convertView.findViewById(R.id.tv_startMoney);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.rl_commition_item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, OrderDetails.class).putExtra("id", clctList.get(position).getId()));
			}
		});
		viewHolder.productName.setText(clctList.get(position).getProductName());
		viewHolder.pDate.setText(clctList.get(position).getpDate());
		// The amount gets "元" appended, so 5000 is shown as "5000元".
		viewHolder.startMoney.setText(clctList.get(position).getSumHoldMoney()+"元");
		return convertView;
	}

	class ViewHolder {
		RelativeLayout rl_commition_item;
		TextView productName;
		TextView pDate;
		TextView startMoney;
	}
}
