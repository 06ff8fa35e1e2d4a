/*
 * Shows one customer's profile, chosen by the "userId" extra of the starting intent. onCreate
 * binds the views, reads userId and calls getCustomer. getCustomer posts that id, fills the name,
 * phone, full address and a colored investment summary, then hands the picture name to showPhoto.
 * showPhoto either draws a default round image or downloads the picture, decodes it from the saved
 * file and shows it as a circle. The trading record row opens TransactionRecord with the same
 * userId.
 */
package com.selvator.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.BaseExitActivity;
import com.selvator.R;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.selvator.utils.OkHttpClientManager.Param;
import com.selvator.view.CircleImageDrawable;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomer extends BaseExitActivity implements OnClickListener {
    private ImageView iv_customer_back;//返回
    private RelativeLayout rl_myinfo_trading_record;//交易记录
    private Context mContext;
    
    private ImageView iv_myinfo_photo;
    private TextView tv_customer_username;//客户姓名
    private TextView tv_cutomer_phone;//客户电话
    private TextView tv_customer_address;//地址
    private TextView tv_customer_investment_situation;//投资情况
    
    /**
     * Customer id from the intent; sent to the server and passed on to TransactionRecord.
     */
    private String userId;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer);
		mContext = MyCustomer.this;
		
		initView(); 
		Intent intent = getIntent();  
		Bundle bundle = intent.getExtras();  
		// getExtras() returns null when the intent has no extras, and then this line throws, so
		// callers must always put "userId".
		userId = bundle.getString("userId");
		getCustomer();
	}

	private void getCustomer() {
		if (MyUtils.getLoginState(mContext)) {
			LoadingDialog.openDialog(mContext);
			System.out.println("用户id"+userId);
			OkHttpClientManager
			.postAsyn(
					"http://service.planner.example/app/user/info",
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request,
								Exception e) {
							e.printStackTrace();
							LoadingDialog.closeDialog();
						}
						@Override
						public void onResponse(String response) {
							LoadingDialog.closeDialog();
							try {
								JSONObject jsonObject;
								jsonObject = new JSONObject(response);
								String address = jsonObject.getString("address");
								String userName = jsonObject.getString("userName");
								String headPic = jsonObject.getString("headPic");
								String phone = jsonObject.getString("phone");
								jsonObject.getString("introduce");
								String province = jsonObject.getString("province");
								String city = jsonObject.getString("city");
								String allNumber = jsonObject.getString("allNumber");
								String allAmount = jsonObject.getString("allAmount");
								// The address shown is province, city and street joined with no
								// separator.
								tv_customer_address.setText(province+city+address);
								tv_customer_username.setText(userName);
								tv_cutomer_phone.setText(phone);
								// E.g. allNumber "12" and allAmount "3000" give "共12单/3000元", 10
								// characters long.
								String investSituation = "共"+allNumber+"单/"+allAmount+"元";
								SpannableStringBuilder style = new SpannableStringBuilder(investSituation);
								ForegroundColorSpan orangeColor = new ForegroundColorSpan(Color.parseColor("#fe681a"));
								ForegroundColorSpan orangeColor1 = new ForegroundColorSpan(Color.parseColor("#fe681a"));
								ForegroundColorSpan blackColor = new ForegroundColorSpan(Color.parseColor("#616161"));
								ForegroundColorSpan blackColor1 = new ForegroundColorSpan(Color.parseColor("#616161"));
								ForegroundColorSpan blackColor2 = new ForegroundColorSpan(Color.parseColor("#616161"));
								// With that example, the spans cover gray [0,1) "共", orange [1,3)
								// "12", gray [3,5) "单/", orange [5,9) "3000" and gray [9,10) "元".
								// The offsets are worked out from the lengths of the two numbers,
								// so they stay right for any lengths.
								style.setSpan(blackColor,0,1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								style.setSpan(orangeColor,1,1+allNumber.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								style.setSpan(blackColor1,1+allNumber.length(),3+allNumber.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								style.setSpan(orangeColor1,3+allNumber.length(),3+allNumber.length()+allAmount.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								style.setSpan(blackColor2,3+allNumber.length()+allAmount.length(),4+allNumber.length()+allAmount.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								tv_customer_investment_situation.setText(style);	
								// The loading dialog was closed above, so showPhoto can open its
								// own one for the download.
								showPhoto(headPic);
							} 
							catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					}, new Param("userId", userId)
					);		
		}else{
			Toast.makeText(mContext, "您还未登录，请登录后再进行操作", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(mContext, Login.class);
  		     // Unlike the list screens, this one does not finish, so it stays on the back stack
  		     // under Login.
  		     startActivity(intent);
		}
	}
	@SuppressLint("NewApi")
	protected void showPhoto(String pic) {
		// An empty or null picture name uses a bundled drawable. The cast below needs that
		// resource to be a bitmap drawable, or it throws ClassCastException.
		if (TextUtils.isEmpty(pic)) {
			Drawable drawable = getResources().getDrawable(R.drawable.divider_btn);
			BitmapDrawable bd = (BitmapDrawable) drawable;
			Bitmap bitmap = bd.getBitmap();
			iv_myinfo_photo.setImageDrawable(new CircleImageDrawable(bitmap));
		} else {
			LoadingDialog.openDialog(mContext);
			// The server picture name is added to the image base URL; the download is saved under
			// the app's picture folder.
			String url = "http://image.planner.example/card/" + pic;
			String filePath = MyUtils.getPictureImgSaveDir(mContext);
			OkHttpClientManager.downloadAsyn(url, filePath, new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					e.printStackTrace();
					LoadingDialog.closeDialog();
				}
				@Override
				public void onResponse(String response) {
					LoadingDialog.closeDialog();
					// The callback's string is used as the path of the saved file. If decoding
					// fails and gives null, the current image is left as it is.
					Bitmap bitmap = BitmapFactory.decodeFile(response);
					if (bitmap != null) {
						iv_myinfo_photo.setImageDrawable(new CircleImageDrawable(bitmap));
					}
				}
			});
		}
	}
	private void initView() {
		iv_myinfo_photo = (ImageView)findViewById(R.id.iv_myinfo_photo);
		iv_customer_back = (ImageView)findViewById(R.id.iv_customer_back);
		tv_customer_username = (TextView)findViewById(R.id.tv_customer_username);
		tv_cutomer_phone = (TextView)findViewById(R.id.tv_cutomer_phone);
		tv_customer_address = (TextView)findViewById(R.id.tv_customer_address);
		tv_customer_investment_situation = (TextView)findViewById(R.id.tv_customer_investment_situation);
		rl_myinfo_trading_record=(RelativeLayout)findViewById(R.id.rl_myinfo_trading_record);
		iv_customer_back.setOnClickListener(this);
		rl_myinfo_trading_record.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_customer_back:
			finish();
			break;
        // The customer's id goes along so the record screen shows this customer's trades.
        case R.id.rl_myinfo_trading_record://交易记录（投资情况）
        	Intent intent_record = new Intent(mContext,TransactionRecord.class);
        	intent_record.putExtra("userId", userId);
			startActivity(intent_record);
			break;
		default:
			break;
		}
	}
}
