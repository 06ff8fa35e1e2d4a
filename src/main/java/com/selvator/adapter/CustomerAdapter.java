/*
 * Lists Investor records with photo, name, phone and address. Tapping the message icon opens
 * CounselingActivity with the customer's id and name, and tapping the row opens MyCustomer with
 * the id as "userId". showPhoto either shows the circular default image or downloads "card/" plus
 * the picture name. The view's tag holds the URL that was requested last, so a result that arrives
 * for a row that has since been rebound is dropped.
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
import com.selvator.activity.CounselingActivity;
import com.selvator.activity.MyCustomer;
import com.selvator.model.Investor;
import com.selvator.utils.ListImageDownLoader;
import com.selvator.view.CircleImageDrawable;

import java.util.List;

public class CustomerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must not be null, since getCount calls size() with no check.
     */
    private List<Investor> customerList;
    
    public CustomerAdapter(Context context,List<Investor> customerList) {
        this.context = context;
        this.customerList = customerList;
    }
    
    public void setCustomerList(List<Investor> customerList){
        this.customerList = customerList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return customerList.size();
    }

    @Override
    public Object getItem(int position) {
        return customerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The new holder is kept only when a row is inflated; on reuse it is replaced by the
        // holder stored in the view's tag.
        ViewHolder viewHolder = new ViewHolder();
        
        if(convertView == null){
            view = View.inflate(context, R.layout.customer_item, null);
            viewHolder.cName = (TextView)view.findViewById(R.id.c_name);
            viewHolder.cPhone = (TextView)view.findViewById(R.id.c_phone);
            viewHolder.cAddress = (TextView)view.findViewById(R.id.c_address);
            viewHolder.message = (ImageView)view.findViewById(R.id.im_message_dete_conunselor);
            viewHolder.rl_customer = (RelativeLayout)view.findViewById(R.id.rl_customer);
            viewHolder.cPhoto = (ImageView)view.findViewById(R.id.c_photo);
            
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }
        
        // Runs on reuse too, so a recycled row's tag and image are reset for the current customer
        // before any late download result arrives.
        showPhoto(customerList.get(position).getHeadPic(), viewHolder.cPhoto);//用户头像
        viewHolder.cName.setText(customerList.get(position).getName());
        viewHolder.cPhone.setText(customerList.get(position).getPhone());
        viewHolder.cAddress.setText(customerList.get(position).getAddress());
        //点击进入咨询界面
        viewHolder.message.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The listener is replaced on each bind and captures this position. The list is
                // read when the tap happens, so after setCustomerList the position indexes the new
                // list.
                context.startActivity(new Intent(context,
                        CounselingActivity.class).putExtra("customerId", customerList
                        .get(position).getId()).putExtra("customerName", customerList
                                .get(position).getName()));
            }
        });
        
        viewHolder.rl_customer.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The same customer id is sent here under the key "userId", while the message tap
                // sends it under "customerId".
                context.startActivity(new Intent(context, MyCustomer.class)
                        .putExtra("userId", customerList.get(position).getId()));
            }
        });
        return view;
    }
    /**用户头像*/
    @SuppressLint("NewApi")
    protected void showPhoto(String pic,ImageView view) {
		// Both null and empty names take this branch.
		if (TextUtils.isEmpty(pic)) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.nophoto);
			// The cast requires R.drawable.nophoto to resolve to a BitmapDrawable; any other
			// drawable type throws ClassCastException.
			BitmapDrawable bd = (BitmapDrawable) drawable;
			Bitmap bitmap = bd.getBitmap();
			// Clearing the tag makes any earlier download still pending for this recycled view
			// fail the tag check in the callback, so it cannot overwrite the default image.
			view.setTag(null);
			view.setImageDrawable(new CircleImageDrawable(bitmap));
		} else {
			// For example, a picture name of "a.jpg" gives the URL and tag "card/a.jpg".
			String url = "card/" + pic;
			// The tag is set before the download starts, so the callback can compare it with
			// c_url.
			view.setTag(url);
			ListImageDownLoader mImageDownLoader = new ListImageDownLoader();
			// Each call creates its own downloader and passes both the URL and the target view,
			// and the callback receives them back.
			mImageDownLoader.imageDownload(url, view,
					context, new ListImageDownLoader.OnImageDownload() {
						@Override
						public void onDownloadSucc(Bitmap bitmap, String c_url,
								ImageView imageView) {
							// With a null bitmap the view keeps its current image, as it does
							// when the recycled view now shows another picture or none.
							if (bitmap != null && c_url.equals(imageView.getTag())) {
								imageView.setImageDrawable(new CircleImageDrawable(
										bitmap));
							}
						}
					});
		}
	}
    /**缓存类*/
    class ViewHolder{
        /**
         * Row views are looked up once when the row is inflated and kept in the view's tag.
         */
        ImageView cPhoto;
        TextView cName;
        TextView cPhone;
        TextView cAddress;
        ImageView message;
        RelativeLayout rl_customer;
    }

}
