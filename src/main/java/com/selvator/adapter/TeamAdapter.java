/*
 * Shows Investor team members as item_customer rows with avatar, name, phone and address, and
 * opens MemberInfo with the member's id when a row is tapped. setTeamList swaps the backing list
 * and refreshes. Avatars come from showPhoto. An empty picture name falls back to a circular
 * login_icon. Otherwise the image is fetched asynchronously, and the ImageView's tag holds the
 * expected URL, so a finished download only lands on a row that still shows that member.
 */
package com.selvator.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvator.R;
import com.selvator.activity.MemberInfo;
import com.selvator.model.Investor;
import com.selvator.utils.ListImageDownLoader;
import com.selvator.view.CircleImageDrawable;

import java.util.List;

public class TeamAdapter extends BaseAdapter {
	class ViewHolder{
		TextView cName,cPhone,cAddress;
		RelativeLayout rl_customer;
		ImageView cPhoto;
		
	}
	
	private Context context;
	private List<Investor> teamList;
	
	public TeamAdapter(Context context,List<Investor> teamList) {
		this.context = context;
		this.teamList = teamList;
	}
	/**
	 * Replaces the list reference rather than its contents, then notifies so the ListView reads
	 * getCount again and rebinds its rows.
	 */
	public void setTeamList(List<Investor> teamList) {
		this.teamList = teamList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return teamList.size();
	}

	@Override
	public Object getItem(int position) {
		return teamList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A fresh holder is made on each call but is swapped for the tagged one when the view is
		// recycled.
		ViewHolder viewHolder = new ViewHolder();
		if (view == null) {
			view = View.inflate(context, R.layout.item_customer, null);
			viewHolder.cName = (TextView)view.findViewById(R.id.customerName);
			viewHolder.cPhone = (TextView)view.findViewById(R.id.customerPhone);
			viewHolder.cAddress = (TextView)view.findViewById(R.id.customerAddress);
			viewHolder.rl_customer = (RelativeLayout)view.findViewById(R.id.rl_customer);
			viewHolder.cPhoto = (ImageView)view.findViewById(R.id.customerPhoto);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)view.getTag();
		}
		// Called on every bind so the photo view's tag always reflects the member now shown in
		// this row.
		showPhoto(teamList.get(position).getHeadPic(), viewHolder.cPhoto);
		viewHolder.cName.setText(teamList.get(position).getName());
		viewHolder.cPhone.setText(teamList.get(position).getPhone());
		viewHolder.cAddress.setText(teamList.get(position).getAddress());
		viewHolder.rl_customer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, MemberInfo.class).
						putExtra("borkerId", teamList.get(position).getId()));
			}
		});
		return view;
	}
	/**
	 * 获取用户头像
	 * @param pic
	 */
	@SuppressLint("NewApi")
	protected void showPhoto(String pic, ImageView view) {
		// Covers both a null and an empty picture name.
		if(TextUtils.isEmpty(pic)){
			Drawable drawable=context.getResources().getDrawable(R.drawable.login_icon);
			
			// The cast needs login_icon to be a bitmap resource, because CircleImageDrawable is
			// built from a Bitmap.
			BitmapDrawable bd=(BitmapDrawable) drawable;
			Bitmap bitmap=bd.getBitmap();
			// Clearing the tag makes any download still pending for this recycled view fail the
			// tag check in the callback, so the default icon stays.
			view.setTag(null);
			view.setImageDrawable(new CircleImageDrawable(bitmap));
		}else{
			// For pic "a.jpg" the URL is "card/a.jpg". It becomes the view's tag, which the
			// callback compares c_url against.
			String url="card/"+pic;
			view.setTag(url);
			ListImageDownLoader mImageDownLoader=new ListImageDownLoader();
			mImageDownLoader.imageDownload(url, view, context, new ListImageDownLoader.OnImageDownload() {
				
				@Override
				public void onDownloadSucc(Bitmap bitmap, String c_url,
						ImageView imageView) {
					// A null result leaves whatever image the view already shows, and so does a
					// download for a picture the recycled view no longer shows.
					if(bitmap!=null && c_url.equals(imageView.getTag())){
						imageView.setImageDrawable(new CircleImageDrawable(bitmap));
					}
				}
			});
		}
		
	}
}
