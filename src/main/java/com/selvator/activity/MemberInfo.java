/*
 * Shows one broker's profile and totals. onCreate reads the broker id from the launching Intent's
 * borkerId extra, then getMember posts it to the oneInformation endpoint. The reply's totals and
 * its nested userBroker object fill the text views. The head picture name is appended to the card
 * image base URL and loaded into the photo view. The back icon closes the screen.
 */
package com.selvator.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.R;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

// 个人信息
public class MemberInfo extends Activity implements View.OnClickListener {

	ImageView iv_myinfo_photo;
	ImageView iv_customer_back;
	TextView tv_username;
	TextView tv_phone;
	TextView tv_customer_address;
	TextView tv_customerNum;
	TextView tv_orderNum;
	TextView tv_moneyNum;

	Context mContext = MemberInfo.this;
	/**
	 * Null when the Intent has no such extra; it is sent as is in the request.
	 */
	String borkerId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_center_layout);
		borkerId = getIntent().getStringExtra("borkerId");
		initView();
		// initView must bind the views first, because getMember's callback writes into them.
		getMember();
	}

	void initView() {
		iv_myinfo_photo = (ImageView) findViewById(R.id.iv_myinfo_photo);
		iv_customer_back = (ImageView) findViewById(R.id.iv_customer_back);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_customer_address = (TextView) findViewById(R.id.tv_customer_address);
		tv_customerNum = (TextView) findViewById(R.id.tv_customerNum);
		tv_orderNum = (TextView) findViewById(R.id.tv_orderNum);
		tv_moneyNum = (TextView) findViewById(R.id.tv_moneyNum);

		iv_customer_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_customer_back:
			finish();
			break;

		default:
			break;
		}
	}

	// 获取个人顾问信息
	private void getMember() {
		LoadingDialog.openDialog(mContext);
		OkHttpClientManager.postAsyn(
				"http://service.app.example/app/account/oneInformation",
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
						LoadingDialog.closeDialog();
					}

					@Override
					public void onResponse(String response) {
						LoadingDialog.closeDialog();
						try {
							JSONObject root = new JSONObject(response);
							// Every field is read before any view is set, so a missing key leaves
							// all views untouched and shows the error toast.
							String allOrders = root.getString("allOrders");
							String allMoney = root.getString("allMoney");
							String allUser = root.getString("allUser");

							JSONObject json = root.getJSONObject("userBroker");
							String address = json.getString("address");
							String realName = json.getString("realName");
							String headPic = json.getString("headPic");
							String phone = json.getString("phone");

							tv_customer_address.setText(address);
							tv_username.setText(realName);
							tv_phone.setText(phone);
							tv_customerNum.setText(allUser);
							tv_orderNum.setText(allOrders);
							tv_moneyNum.setText(allMoney);

							// headPic is used as a file name under the card image base, e.g. a.jpg
							// becomes the URL ending in card/a.jpg.
							OkHttpClientManager.displayImage(
									iv_myinfo_photo,
									"http://image.app.example/card/" + headPic);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "获取信息出错",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new OkHttpClientManager.Param("borkerId", borkerId));
	}

}
