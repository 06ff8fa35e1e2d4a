/*
 * Binds a list of Service orders to item_service rows that show user name, product name and
 * transaction amount. Both the whole row and its button open OrderDetails with the order's "id"
 * and "orderStatus" extras, and the button's label and background change with the order status.
 */
package com.selvator.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvator.R;
import com.selvator.activity.OrderDetails;
import com.selvator.model.Service;

import java.util.List;

public class ServiceAdapter extends BaseAdapter {
	class ViewHolder{
		TextView tv_productname,tv_appoint_name,transactionAmount;
		Button btn_submit;
		RelativeLayout rl_order;
	}
	
	private Context context;
	private List<Service> serviceList;

	public ServiceAdapter(Context context,List<Service> serviceList) {
		this.context = context;
		this.serviceList = serviceList;
	}
	
	@Override
	public int getCount() {
		// The list must be non-null, because its size is read directly.
		return serviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return serviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A new holder is made on every call, but when a view is recycled it is replaced by the
		// one kept in the view's tag.
		ViewHolder viewHolder = new ViewHolder();
		if (view == null) {
			view = View.inflate(context, R.layout.item_service, null);
			viewHolder.rl_order = (RelativeLayout)view.findViewById(R.id.rl_order);
			viewHolder.btn_submit = (Button)view.findViewById(R.id.iv_buy);
			viewHolder.tv_appoint_name = (TextView)view.findViewById(R.id.tv_appoint_name);
			viewHolder.tv_productname = (TextView)view.findViewById(R.id.tv_productname);
			viewHolder.transactionAmount = (TextView)view.findViewById(R.id.transactionAmount);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)view.getTag();
		}
		viewHolder.tv_appoint_name.setText(serviceList.get(position).getUserName());
		viewHolder.tv_productname.setText(serviceList.get(position).getProductName());
		// Both click listeners are reattached on every bind because they capture the current
		// position.
		viewHolder.btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, OrderDetails.class).
						putExtra("id", serviceList.get(position).getId()).
						putExtra("orderStatus", serviceList.get(position).getOrderStatus()));
			}
		});
		viewHolder.transactionAmount.setText(serviceList.get(position).getTransactionAmount()+"元");
		viewHolder.rl_order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, OrderDetails.class).
						putExtra("id", serviceList.get(position).getId()).
						putExtra("orderStatus", serviceList.get(position).getOrderStatus()));
			}
		});
		// Both branches set text and background so a recycled row never keeps the previous row's
		// look. For example, status "0" shows the 签约 label on selector_btn_sign, while "1" or any
		// other value clears the label and uses btn_order. The status must be non-null for equals
		// to be called.
		if(serviceList.get(position).getOrderStatus().equals("0")){
			viewHolder.btn_submit.setText("签约");
			viewHolder.btn_submit.setBackgroundResource(R.drawable.selector_btn_sign);
		}else{
			viewHolder.btn_submit.setText("");
			viewHolder.btn_submit.setBackgroundResource(R.drawable.btn_order);
		}
		return view;
	}
	

}
