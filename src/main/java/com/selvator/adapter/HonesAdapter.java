/*
 * Lists a user's certificates, showing each title and a status label whose text, color, tip row
 * and image background depend on the status string. "0" means in review, "1" means rejected and
 * shows a tip whose reupload link opens WeiBusinessCardCompile, "2" means certified and clears the
 * image background, and "" means not yet submitted. Rows are recycled through a ViewHolder kept in
 * the view's tag.
 */
package com.selvator.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvator.R;
import com.selvator.activity.WeiBusinessCardCompile;
import com.selvator.model.Hones;

import java.util.ArrayList;
import java.util.List;

public class HonesAdapter extends BaseAdapter {
	/**
	 * The empty list is replaced by the constructor argument, so a null argument makes getCount
	 * throw.
	 */
	private List<Hones> honerList = new ArrayList<Hones>();
	private Context context;

	public HonesAdapter(Context context, List<Hones> honerList) {
		this.context = context;
		this.honerList = honerList;
	}

	@Override
	public int getCount() {
		return honerList.size();
	}

	@Override
	public Object getItem(int position) {
		return honerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			view = View.inflate(context, R.layout.honer_item, null);
			viewHolder.honer_item_img = (ImageView) view
					.findViewById(R.id.honer_item_img);
			viewHolder.honer_item_name = (TextView) view
					.findViewById(R.id.honer_item_name);
			viewHolder.honer_item_text = (TextView) view
					.findViewById(R.id.honer_item_text);
			viewHolder.tip = (LinearLayout) view.findViewById(R.id.tip);
			viewHolder.reupload = (TextView) view.findViewById(R.id.reupload);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		Hones hones = honerList.get(position);
		viewHolder.honer_item_name.setText(hones.getCertTitle());

		// getStatus must not be null. A value other than "0", "1", "2" or "" matches no branch, so
		// a recycled row keeps the label, tip and background from its last binding.
		if (hones.getStatus().equals("0")) {
			// 审核中
			viewHolder.honer_item_text.setTextColor(Color.rgb(189, 83, 27));
			// 审核中
			viewHolder.honer_item_text.setText("审核中");
			// The tip is hidden in every branch except "1", so a recycled rejected row does not
			// keep showing it.
			viewHolder.tip.setVisibility(View.GONE);
			viewHolder.honer_item_img.setBackgroundResource(R.drawable.bg_lvio);
		} else if (hones.getStatus().equals("1")) {
			// 未通过
			viewHolder.honer_item_text.setTextColor(Color.rgb(220, 20, 60));
			// Rejected items use crimson, rgb(220, 20, 60). In review, approved and not yet submitted
			// use rgb(189, 83, 27).
			viewHolder.honer_item_text.setText("未通过");
			viewHolder.tip.setVisibility(View.VISIBLE);
			viewHolder.honer_item_img.setBackgroundResource(R.drawable.bg_lvio);
			// The reupload listener is set only in this branch, and the editor is opened without
			// extras.
			viewHolder.reupload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳转到名片编辑界面
					context.startActivity(new Intent(context,
							WeiBusinessCardCompile.class));
				}
			});
		} else if (hones.getStatus().equals("2")) {
			// 认证成功
			viewHolder.honer_item_text.setText("认证成功");
			viewHolder.tip.setVisibility(View.GONE);
			viewHolder.honer_item_text.setTextColor(Color.rgb(189, 83, 27));
			// A resource id of 0 removes the background image.
			viewHolder.honer_item_img.setBackgroundResource(0);
		} else if (hones.getStatus().equals("")) {
			// 未提交审核
			viewHolder.honer_item_text.setText("未提交审核");
			viewHolder.tip.setVisibility(View.GONE);
			viewHolder.honer_item_text.setTextColor(Color.rgb(189, 83, 27));
			viewHolder.honer_item_img.setBackgroundResource(R.drawable.bg_lvio);
		}
		return view;
	}

	/**
	 * Holds the row views that are looked up once when the row is inflated.
	 */
	class ViewHolder {
		ImageView honer_item_img;
		TextView honer_item_name;
		TextView honer_item_text;
		LinearLayout tip;
		TextView reupload;// 重新上传
	}
}
