/*
 * Lets the user top up their account. A tap on the recharge row opens an amount dialog. A valid
 * whole amount is posted to one of two payment endpoints, chosen by size. This activity is the
 * HTTP listener: a success code opens the payment web view, and any other code is shown as a
 * toast.
 */
package com.selvator.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.BaseExitActivity;
import com.selvator.R;
import com.selvator.jzh.Jzh_util;
import com.selvator.jzh.http.HttpClient;
import com.selvator.jzh.http.HttpListener;
import com.selvator.jzh.http.HttpResponse;
import com.selvator.model.JzhApiResp;
import com.selvator.utils.MyUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;

/**
 * Implements HttpListener so HttpClient.post can pass results back to onResponse.
 */
public class Recharge extends BaseExitActivity implements View.OnClickListener, HttpListener {
	ImageView iv_back;
	RelativeLayout rl_recharge;
	/**
	 * Holds the activity itself so the anonymous click listeners can build toasts and pass a
	 * Context.
	 */
	Context mContext = Recharge.this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_recharge);
		rl_recharge = (RelativeLayout) findViewById(R.id.rl_recharge);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		rl_recharge.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_recharge:
			this.input_dialog();
			break;
		}
	}

	/**
	 * The dialog cannot be cancelled by back or an outside touch; only the two buttons close it.
	 */
	private void input_dialog() {

		// 输入金额的弹框
		final Dialog mDialog = new Dialog(this, R.style.dialog_centent);
		mDialog.getWindow().setBackgroundDrawableResource(R.color.base_Transparent);
		mDialog.setCancelable(false);
		mDialog.setContentView(R.layout.dialog_input);
		Button bt_yes = (Button) mDialog.findViewById(R.id.button_solt);
		Button bt_no = (Button) mDialog.findViewById(R.id.button_hand);
		final EditText et_money = (EditText) mDialog.findViewById(R.id.et_jzh_mobilePhone);

		TextView tv_title = (TextView) mDialog.findViewById(R.id.tv_dialog_title);

		tv_title.setText("账户充值");

		bt_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}

		});
		bt_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input shows a toast and keeps the dialog open. Non-integer input also
				// keeps it open after its own toast, because the return comes before dismiss.
				if (!TextUtils.isEmpty(et_money.getText().toString())) {
					int payMoney;
					try {
						payMoney = Integer.valueOf(et_money.getText().toString());
					} catch (NumberFormatException e) {
						Toast.makeText(mContext, "请输入正确的金额", Toast.LENGTH_SHORT).show();
						return;
					}
					mDialog.dismiss();
					// The amount is sent in cents by appending "00" to the whole-yuan number: 25
					// becomes "2500".
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("mobilePhone", MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getPhone()));
					// 金额以分为单位
					map.put("payMoney", payMoney + "00");
					// Amounts above 3400 go to api500001; 3400 or less go to api500002. For
					// example, 5000 takes the first and 3400 the second. The code string also
					// serves as the request id.
					if(payMoney > 3400) {
						HttpClient.post(mContext, "500001", "http://service.advisor.example/jzh/api500001", map,
								Recharge.this);
					} else {
						HttpClient.post(mContext, "500002", "http://service.advisor.example/jzh/api500002", map,
								Recharge.this);
					}
				} else {
					Toast.makeText(mContext, "金额不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mDialog.show();
	}

	/**
	 * Non-200 statuses are ignored. A parse failure or any other exception shows a generic failure
	 * toast.
	 */
	@Override
	public void onResponse(HttpResponse response) {
		try {
			if (response.getStatus() == 200) {
				Log.d("http", response.getId());
				Log.d("http", response.getData());

				ObjectMapper objectMapper = new ObjectMapper();
				JzhApiResp apiResp = objectMapper.readerFor(JzhApiResp.class).readValue(response.getData());
				// Only "0000" counts as success. It opens the web view with the request id logged
				// above and the parsed response; any other code shows the server's description.
				if (!"0000".equals(apiResp.getRespCode())) {
					Toast.makeText(mContext, apiResp.getRespDesc(), Toast.LENGTH_SHORT).show();
				} else {
					Jzh_util.gotoWebView(mContext, response.getId(), apiResp);
				}
			}
		} catch (Exception e) {
			Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
}
