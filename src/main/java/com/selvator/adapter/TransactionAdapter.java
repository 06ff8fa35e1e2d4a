/*
 * Lists Transaction records as item_transaction rows with name, date, an optional end date, price
 * and commission. setTrsList swaps the list and refreshes the view. Price and commission get the 元
 * suffix and go through changeTextColor, which paints every character but the last in one color
 * and the last in another, so the number and its unit show in different colors.
 */
package com.selvator.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvator.R;
import com.selvator.model.Transaction;

import java.util.List;

public class TransactionAdapter extends BaseAdapter {
	class ViewHolder{
		TextView transactionName;
		TextView transactionDate;
		TextView transactionPrice;
		TextView transactionCommition;
		TextView transactionEndDate;
		/**
		 * Label beside transactionEndDate; it is visible only when an end date exists.
		 */
		TextView EndDate;
		RelativeLayout rl_transaction_item;
	}
	
	private Context context;
	private List<Transaction> trsList;
	
	public TransactionAdapter(Context context,List<Transaction> trsList) {
		this.context = context;
		this.trsList = trsList;
	}
	
	public void setTrsList(List<Transaction> trsList) {
		// Only the reference is replaced; notifyDataSetChanged makes the list redraw from the new
		// data.
		this.trsList = trsList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return trsList.size();
	}

	@Override
	public Object getItem(int position) {
		return trsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A new holder is made on each call and replaced by the tagged one when a view is reused.
		ViewHolder viewHolder = new ViewHolder();
		if (view == null) {
			view = View.inflate(context, R.layout.item_transaction, null);
			viewHolder.rl_transaction_item = (RelativeLayout)view.findViewById(R.id.rl_transaction_item);
			viewHolder.transactionName = (TextView)view.findViewById(R.id.transactionName);
			viewHolder.transactionDate = (TextView)view.findViewById(R.id.transactionDate);
			viewHolder.transactionPrice = (TextView)view.findViewById(R.id.transactionPrice);
			viewHolder.transactionCommition = (TextView)view.findViewById(R.id.transactionCommition);
			viewHolder.transactionEndDate = (TextView)view.findViewById(R.id.transactionEndDate);
			viewHolder.EndDate = (TextView)view.findViewById(R.id.EndDate);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)view.getTag();
		}
		viewHolder.transactionName.setText(trsList.get(position).getTransactionName());
		viewHolder.transactionDate.setText(trsList.get(position).getTransactionDate());
		String endDate = trsList.get(position).getTransactionEndDate();
		// Both branches set the label's visibility and the value's text, so a recycled row never
		// keeps the previous row's end date. A null or empty date hides the label and blanks the
		// value, while the value view itself stays visible.
		if(TextUtils.isEmpty(endDate)){
			viewHolder.EndDate.setVisibility(View.GONE);
			viewHolder.transactionEndDate.setText("");
		}else{
			viewHolder.EndDate.setVisibility(View.VISIBLE);
			viewHolder.transactionEndDate.setText(endDate);
		}
		String transactionPrice = (trsList.get(position).getTransactionPrice()+"元");
		// The price and the commission each get their own builder, since each builder carries its
		// own spans.
		SpannableStringBuilder priceText = changeTextColor(transactionPrice);
		String transactionCommition = (trsList.get(position).getTransactionCommition()+"元");
		SpannableStringBuilder commitionText = changeTextColor(transactionCommition);
		viewHolder.transactionPrice.setText(priceText);
		viewHolder.transactionCommition.setText(commitionText);
		return view;
	}
	
	/**
	 * Needs at least one character, since the split point is text.length() - 1. Callers always
	 * append 元, so for "120元" the first span covers 0 to 3 ("120") and the second covers 3 to 4
	 * ("元").
	 */
	private SpannableStringBuilder changeTextColor(String text){
	    SpannableStringBuilder builder = new SpannableStringBuilder(text);
	
	    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#fe681a"));
	    ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
	    // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either end of a span out of that span.
	    builder.setSpan(redSpan, 0, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(blackSpan, text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    
	    return builder;
	}
	

}
