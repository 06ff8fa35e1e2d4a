/*
 * Backs a two-kind chat list: rows of type 0 inflate item_customer and rows of type 1 inflate
 * item_counsel, chosen by each ChatEntity's item type. getView reuses the recycled row of the same
 * type through its ViewHolder, and sets the date and message text on every call. An avatar
 * download from "card/" plus the head picture name starts only when a row is first inflated.
 * setmData swaps in a new list and triggers a redraw; until it is called the list is null and the
 * adapter reports no rows.
 */
package com.selvator.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvator.R;
import com.selvator.model.ChatEntity;
import com.selvator.utils.ListImageDownLoader;
import com.selvator.view.CircleImageDrawable;

import java.util.List;

public class CounselAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Stays null until setmData is called; getCount turns null into 0, so ListView never calls
	 * getView or getItemViewType on a null list.
	 */
	private List<ChatEntity> mData = null;

	public CounselAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list reference and notifies the ListView, which then asks getCount and
	 * getView again for the visible rows.
	 */
	public void setmData(List<ChatEntity> mData) {
		this.mData = mData;
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// The value must be 0 or 1 because getViewTypeCount reports 2, and ListView requires each
		// type to lie in [0, count).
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
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// 客户问题的ViewHolder
		ViewHolder1 viewHolder1 = null;
		// 顾问回复的ViewHolder
		ViewHolder2 viewHolder2 = null;
		// ListView only passes back a convertView that was built for the same type, so the cast of
		// its tag to ViewHolder1 or ViewHolder2 below matches the layout.
		int itemType = getItemViewType(position);
		if (itemType == 0) {
			ChatEntity ce = mData.get(position);
			if (convertView == null) {
				viewHolder1 = new ViewHolder1();
				convertView = mInflater.inflate(R.layout.item_customer, //
						viewGroup, false);
				viewHolder1.iv_face = (ImageView) convertView
						.findViewById(R.id.customer_face);
				viewHolder1.tv_date = (TextView) convertView
						.findViewById(R.id.customer_date);
				viewHolder1.tv_msg = (TextView) convertView
						.findViewById(R.id.customer_msg);
				// 图片
				if (!TextUtils.isEmpty(ce.getHeadPic())) {
					// The tag holds the same key that is passed to imageDownload.
					viewHolder1.iv_face.setTag("card/" + ce.getHeadPic());
					// 创建下载任务
					ListImageDownLoader downLoader = new ListImageDownLoader();
					// On success the callback wraps the bitmap in a CircleImageDrawable; a null
					// bitmap leaves the view's current image in place.
					downLoader.imageDownload("card/" + ce.getHeadPic(),
							viewHolder1.iv_face, mContext,
							new ListImageDownLoader.OnImageDownload() {
								@Override
								public void onDownloadSucc(Bitmap bitmap,
										String c_url, ImageView imageView) {
									if (bitmap != null) {
										imageView
												.setImageDrawable(new CircleImageDrawable(
														bitmap));
									}
								}
							});
				}
				// Storing the holder lets the reuse branch skip the findViewById lookups.
				convertView.setTag(viewHolder1);
			} else {
				viewHolder1 = (ViewHolder1) convertView.getTag();
			}
			// Text is set on both the inflate and reuse paths, so a recycled row shows the entity
			// at the current position.
			viewHolder1.tv_date.setText(ce.getAcceptDate());
			viewHolder1.tv_msg.setText(ce.getContent());
		} else if (itemType == 1) {
			ChatEntity ce = mData.get(position);
			if (convertView == null) {
				viewHolder2 = new ViewHolder2();
				convertView = mInflater.inflate(R.layout.item_counsel,
						viewGroup, false);
				viewHolder2.iv_face = (ImageView) convertView
						.findViewById(R.id.counsel_face);
				viewHolder2.tv_date = (TextView) convertView
						.findViewById(R.id.counsel_date);
				viewHolder2.tv_msg = (TextView) convertView
						.findViewById(R.id.counsel_msg);
				// Unlike the type-0 branch, this tag is set even when the picture name is empty;
				// the check below sets the same value again when it is not.
				viewHolder2.iv_face.setTag("card/" + ce.getHeadPic());
				if (!TextUtils.isEmpty(ce.getHeadPic())) {
					viewHolder2.iv_face.setTag("card/" + ce.getHeadPic());
					// 创建下载任务
					ListImageDownLoader downLoader = new ListImageDownLoader();
					downLoader.imageDownload("card/" + ce.getHeadPic(),
							viewHolder2.iv_face, mContext,
							new ListImageDownLoader.OnImageDownload() {
								@Override
								public void onDownloadSucc(Bitmap bitmap,
										String c_url, ImageView imageView) {
									if (bitmap != null) {
										imageView
												.setImageDrawable(new CircleImageDrawable(
														bitmap));
									}
								}
							});
				}
				convertView.setTag(viewHolder2);
			} else {
				viewHolder2 = (ViewHolder2) convertView.getTag();
			}
			viewHolder2.tv_date.setText(ce.getAcceptDate());
			viewHolder2.tv_msg.setText(ce.getContent());
		}
		return convertView;
	}

	/**
	 * Holds the views of a customer row (type 0); ViewHolder2 holds the same three views for a
	 * counsel row.
	 */
	private class ViewHolder1 {
		ImageView iv_face;
		TextView tv_date;
		TextView tv_msg;
	}

	private class ViewHolder2 {
		ImageView iv_face;
		TextView tv_date;
		TextView tv_msg;
	}
}
