/*
 * Buys vouchers for a chosen amount, 1000, 2000, 5000 or 10000, picked with a radio group and
 * posted with the current user's id. A success status opens the completion screen and finishes
 * this one, and statuses 1 to 6 each show their own message. The VIP button's label and the toCode
 * extra it sends depend on whether the stored member grade is "0".
 */
package com.selvator.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.BaseExitActivity;
import com.selvator.R;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 充值优惠券
 */
public class TopupVouchers extends BaseExitActivity {
	
	Context mContext = TopupVouchers.this;
	
	ImageView iv_back;
	RadioGroup rg_topup_amount;
	TextView tv_topup;
	TextView tv_topup_dredge;
	
	/**
	 * Read once in onCreate; "0" picks the open-VIP label and toCode 1, and any other value the
	 * renew label and toCode 2.
	 */
	String memberGrade = null;
	
	/**
	 * Amount sent on purchase; stays "1000" until the radio selection changes.
	 */
	String money = "1000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topup_vouchers);
		
		initView();
		memberGrade = MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getMemberGrade());
		// "0" reads as not yet VIP, so the button offers to open VIP; any other value offers a
		// renewal.
		if ("0".equals(memberGrade)) {
			tv_topup_dredge.setText("开通VIP");
		}else {
			tv_topup_dredge.setText("续费VIP");
		}
	}
	
	void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rg_topup_amount = (RadioGroup) findViewById(R.id.rg_topup_amount);
		tv_topup = (TextView) findViewById(R.id.tv_topup);
		tv_topup_dredge = (TextView) findViewById(R.id.tv_topup_dredge);
		
		iv_back.setOnClickListener(onClick);
		tv_topup.setOnClickListener(onClick);
		tv_topup_dredge.setOnClickListener(onClick);
		
		rg_topup_amount.setOnCheckedChangeListener(oncheck);
	}
	
	/**
	 * One listener for the back arrow, the purchase text and the VIP text, dispatched by view id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_topup:
				topUp(money);
				break;
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_topup_dredge:
				// Tells BuyVIP whether to open (1) or renew (2), using the grade read in onCreate.
				if ("0".equals(memberGrade)) {
					startActivity(new Intent(mContext,BuyVIP.class).putExtra("toCode", 1));
				}else {
					startActivity(new Intent(mContext,BuyVIP.class).putExtra("toCode", 2));
				}
				break;
			}
		}
	};
	
	private RadioGroup.OnCheckedChangeListener oncheck = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// An id not listed here leaves money unchanged.
			switch (checkedId) {
			case R.id.rb_1000:
				money = "1000";
				break;
			case R.id.rb_2000:
				money = "2000";
				break;
			case R.id.rb_5000:
				money = "5000";
				break;
			case R.id.rb_10000:
				money = "10000";
				break;
			}
		}
	};
	
	/*
	 * 充值
	 */
	private void topUp(String moneyCount) {
		// The loading dialog is closed at the start of both callbacks.
		LoadingDialog.openDialog(mContext);
		
		final String url = "http://service.example/jzh/buyShare";
		OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, final Exception e) {
				LoadingDialog.closeDialog();
				e.printStackTrace();
			}
			
			@Override
			public void onResponse(String response) {
				LoadingDialog.closeDialog();
				JSONObject json;
				try {
					json = new JSONObject(response);
					// Status "0" opens the completion screen and closes this one. A missing
					// shareCoupons key throws, so the catch shows the data-error toast and nothing
					// opens.
					if ("0".equals(json.getString("status"))) {
						String shareCoupons = json.getString("shareCoupons");
						startActivity(new Intent(mContext,TopupVouchers_Accomplish.class));
						Toast.makeText(mContext, R.string.cjd_string71, Toast.LENGTH_SHORT).show();
						finish();
					}else if("1".equals(json.getString("status"))){
						// Statuses 1 to 6 each show their own toast; any other status shows
						// nothing and the screen stays open.
						Toast.makeText(mContext, "购买VIP失败", Toast.LENGTH_SHORT).show();
					}else if("2".equals(json.getString("status"))){
						Toast.makeText(mContext, "余额不足", Toast.LENGTH_SHORT).show();
					}else if("3".equals(json.getString("status"))){
						Toast.makeText(mContext, "付款帐号为空", Toast.LENGTH_SHORT).show();
					}else if("4".equals(json.getString("status"))){
						Toast.makeText(mContext, "系统异常", Toast.LENGTH_SHORT).show();
					}else if("5".equals(json.getString("status"))){
						Toast.makeText(mContext, "用户不存在", Toast.LENGTH_SHORT).show();
					}else if("6".equals(json.getString("status"))){
						Toast.makeText(mContext, "用户未签约", Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}, new OkHttpClientManager.Param("userId", MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getUserId())), 
		   new OkHttpClientManager.Param("payMoney", moneyCount));
	}
}
