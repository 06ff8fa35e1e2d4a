/*
 * Screen for opening or renewing a VIP membership; the launching intent's toCode extra picks the
 * wording. The buy button posts the user's id and a fixed amount to the server, with a loading
 * dialog shown until the reply or error arrives. A status of "0" shows the success text, passes
 * the new grade and membership dates through MyUtils.EncString, writes them with updateSqlite and
 * closes the screen. Statuses 1 to 6 each show their own error toast.
 */
package com.selvator.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.R;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyVIP extends Activity implements View.OnClickListener {

	Context mContext = this;
	ImageView iv_back;
	Button bt_buy;
	TextView tv_phone, tv_title, tv_privilege;
	/**
	 * Chosen in onCreate from toCode and read later inside the asynchronous response.
	 */
	String succeedTips = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_vip);
		// A missing extra gives 0, which takes the renewal branch; only 1 selects the opening
		// texts.
		int toCode = getIntent().getIntExtra("toCode", 0);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_buy = (Button) findViewById(R.id.bt_buy);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_privilege = (TextView) findViewById(R.id.tv_privilege);

		// The stored phone value is passed through MyUtils.DesString before it is shown.
		tv_phone.setText(MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getPhone()));
		iv_back.setOnClickListener(this);
		bt_buy.setOnClickListener(this);
		tv_privilege.setOnClickListener(this);
		if (toCode == 1) {
			tv_title.setText("开通VIP");
			bt_buy.setText("立即开通");
			succeedTips = "开通成功";
		} else {
			tv_title.setText("VIP续费");
			bt_buy.setText("立即续费");
			succeedTips = "续费成功";
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_buy:
			// The amount is fixed here and sent unchanged as the payMoney parameter.
			buyVIP("36000");
			break;
		case R.id.tv_privilege:
			startActivity(new Intent(mContext, VIPPrivilege.class));
			break;
		default:
			break;
		}

	}

	/**
	 * 购买VIP
	 */
	private void buyVIP(String payMoney) {
		// Opened before the request; both the error and the response callbacks close it.
		LoadingDialog.openDialog(this);
		String url = "http://service.finplan.example/jzh/buyVip";
		OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// Network errors are only logged; no toast tells the user.
				LoadingDialog.closeDialog();
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response) {
				// Closed before parsing, so the dialog disappears whatever the status and even
				// when parsing fails.
				LoadingDialog.closeDialog();
				try {
					JSONObject root = new JSONObject(response);
					// A missing status key throws and lands in the catch, which shows the request
					// error toast.
					String status = root.getString("status");
					if ("0".equals(status)) {
						Toast.makeText(mContext, succeedTips, Toast.LENGTH_SHORT).show();
						// 写入更改后的用户信息
						ContentValues cv = new ContentValues();
						cv.put("memberGrade", MyUtils.EncString("1"));
						// If either date key is missing, getString throws after the success toast
						// has shown; the catch then shows the error toast, nothing is written and
						// the screen stays open.
						cv.put("memberStartTime", MyUtils.EncString(root.getString("memberStartTime")));
						cv.put("memberEndTime", MyUtils.EncString(root.getString("memberEndTime")));
						MyUtils.updateSqlite(mContext, cv, null, null);
						finish();
					} else if ("1".equals(status)) {
						Toast.makeText(mContext, "购买VIP失败", Toast.LENGTH_SHORT).show();
					} else if ("2".equals(status)) {
						Toast.makeText(mContext, "余额不足", Toast.LENGTH_SHORT).show();
					} else if ("3".equals(status)) {
						Toast.makeText(mContext, "付款帐号为空", Toast.LENGTH_SHORT).show();
					} else if ("4".equals(status)) {
						Toast.makeText(mContext, "系统异常", Toast.LENGTH_SHORT).show();
					} else if ("5".equals(status)) {
						Toast.makeText(mContext, "用户不存在", Toast.LENGTH_SHORT).show();
					} else if ("6".equals(status)) {
						Toast.makeText(mContext, "用户未签约", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(mContext, "请求出错", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}, new OkHttpClientManager.Param("userId", MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getUserId())),
				new OkHttpClientManager.Param("payMoney", payMoney));
	}

}
