/*
 * Lets a user reset a password by phone. Tapping the code button checks the number and posts it to
 * getVcode, and the success reply's auth_code is kept in a field. A Timer then counts time_number
 * down once a second and hands each value to timeHandler, which relabels the button and later
 * re-enables it on the UI thread. The submit button checks the fields against auth_code before
 * posting phone, password and code to forgetPass; on success it opens Login and finishes.
 * stopTimer resets the countdown and runs again in onDestroy.
 */
package com.selvator.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selvator.BaseExitActivity;
import com.selvator.R;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

// 处理忘记密码
public class ForgetPwd extends BaseExitActivity implements View.OnClickListener {

	EditText et_phone;
	EditText et_code;
	EditText et_pwd;
	EditText et_confirm_pwd;

	Button bt_getCode;
	Button bt_log;

	Context mContext = ForgetPwd.this;
	/**
	 * Filled from getVcode's success reply and null until then, so the equals checks in input_test
	 * reject any typed code before a code has been requested.
	 */
	String auth_code = null;

	private Timer timer;
	private TimerTask timerTask;
	private String phonenumber;
	/**
	 * Delay in milliseconds before the first tick, passed to Timer.schedule.
	 */
	private long timerDelay = 1;// 定时器开始时间
	/**
	 * Seconds left in the countdown; decremented on the timer thread and set back to 30 by
	 * stopTimer.
	 */
	private int time_number = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpwd_layout);
		initView();
	}

	void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);

		bt_getCode = (Button) findViewById(R.id.bt_getCode);
		bt_log = (Button) findViewById(R.id.bt_log);
		bt_getCode.setOnClickListener(this);
		bt_log.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_getCode:
			// An empty field gets a toast; a non-empty value that fails the pattern gets the modal
			// dialog instead.
			if (TextUtils.isEmpty(et_phone.getText())) {
				Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else {
				phonenumber = et_phone.getText().toString();
				// The pattern needs exactly 11 digits starting with 13, 15 or 18: 13812345678
				// passes, while 17012345678 or a 10-digit number opens the dialog.
				if (TextUtils.isEmpty(phonenumber)
						|| !phonenumber.matches("^(13|15|18)\\d{9}$")) {
					ShowDialog(getString(R.string.phonenumber_text));
				} else {
					getVcode();
				}
			}
			break;
		case R.id.bt_log:
			input_test();
			break;
		default:
			break;
		}
	}

	// 忘记密码，按钮
	private void input_test() {
		// Checks run in order and stop at the first failure, so only one toast shows; the password
		// must be 8 to 20 characters, so a 7-character one fails before the confirmation is
		// compared.
		if (TextUtils.isEmpty(et_phone.getText())) {
			Toast.makeText(mContext, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(et_code.getText())) {
			Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!et_code.getText().toString().equals(auth_code)) {
			Toast.makeText(mContext, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
		} else if (!(et_pwd.getText().length() >= 8 && et_pwd.getText()
				.length() <= 20)) {
			Toast.makeText(mContext, "密码格式不正确", Toast.LENGTH_SHORT).show();
		} else if (!et_confirm_pwd.getText().toString()
				.equals(et_pwd.getText().toString())) {
			Toast.makeText(mContext, "2次密码不一致", Toast.LENGTH_SHORT).show();
		} else if (!et_code.getText().toString().equals(auth_code)) {
			Toast.makeText(mContext, "验证码错误", Toast.LENGTH_SHORT).show();
		} else {
			forgetPass();
		}
	}

	// 显示款框
	public void ShowDialog(String msg) {
		// setCancelable(false) means only the confirm button closes the dialog; its handler adds
		// nothing to the default dismissal.
		new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}

				}).show();
	}

	// 获取验证码
	private void getVcode() {
		// Both callbacks close the loading dialog opened here. The phone sent is read again from
		// the field, not from phonenumber.
		LoadingDialog.openDialog(mContext);

		OkHttpClientManager
				.postAsyn(
						"http://service.app.example/app/account/getVcode",
						new OkHttpClientManager.ResultCallback<String>() {

							@Override
							public void onError(Request request, Exception e) {
								LoadingDialog.closeDialog();
								e.printStackTrace();
							}

							@Override
							public void onResponse(String response) {
								LoadingDialog.closeDialog();
								try {
									JSONObject root = new JSONObject(response);
									String status = root.getString("status");
									if ("0".equals(status)) {
										Toast.makeText(mContext,
												R.string.getVcode_success,
												Toast.LENGTH_SHORT).show();
										auth_code = root.getString("auth_code");
										// The button stays disabled and grey until timeHandler
										// sees the count reach zero.
										bt_getCode.setClickable(false);
										bt_getCode.setBackgroundColor(Color
												.parseColor("#C0C0C0"));

										// 启动定时器
										timer = new Timer();
										// run executes on the Timer's own thread, so it touches no
										// views. It passes each new count to timeHandler as
										// message 1, with the boxed int as obj.
										timerTask = new TimerTask() {
											@Override
											public void run() {
												time_number--;
												timeHandler
														.sendMessage(timeHandler
																.obtainMessage(
																		1,
																		time_number));
												// The first tick shows 29 and the thirtieth shows 0,
												// which stops the timer; stopTimer also restores 30
												// for the next request.
												if (time_number == 0) {
													stopTimer();
												}
											}
										};
										timer.schedule(timerTask, timerDelay, 1000);
										Toast.makeText(mContext, "请注意查收短信",
												Toast.LENGTH_SHORT).show();

									} else {
										Toast.makeText(mContext,
												R.string.getVcode_fail,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									Toast.makeText(mContext,
											R.string.getVcode_fail,
											Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}
						},
						new OkHttpClientManager.Param("phone", et_phone.getText().toString()));

	}

	/**
	 * Created during activity construction on the UI thread, so handleMessage may update
	 * bt_getCode; at count 0 it restores the label, colour and clickability.
	 */
	@SuppressLint("HandlerLeak")
	private Handler timeHandler = new Handler() {// 用于在Timer中更新UI操作
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				bt_getCode.setText(msg.obj + "秒");
				// obj is the Integer given to obtainMessage by the timer task.
				int num = (Integer) msg.obj;
				if (num == 0) {
					bt_getCode.setClickable(true);
					bt_getCode.setBackgroundColor(Color.parseColor("#ff6d18"));
					bt_getCode.setText("获取验证码");
				}
			}
		}
	};

	// 忘记密码
	private void forgetPass() {
		// Only status 0 counts as success; any other status or a malformed reply shows a toast and
		// keeps this screen open.
		LoadingDialog.openDialog(mContext);
		OkHttpClientManager.postAsyn(
				"http://service.app.example/app/account/forgetPass",
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						LoadingDialog.closeDialog();
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response) {
						LoadingDialog.closeDialog();
						try {
							JSONObject root = new JSONObject(response);
							String status = root.getString("status");
							if ("0".equals(status)) {
								Toast.makeText(mContext, "修改密码成功",
										Toast.LENGTH_SHORT).show();
								startActivity(new Intent(mContext, Login.class));
								finish();
							} else {
								Toast.makeText(mContext, "修改密码失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(mContext, "修改密码出错",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}, new OkHttpClientManager.Param("mobilePhone", et_phone.getText().toString()),
				new OkHttpClientManager.Param("password", et_pwd.getText().toString()),
				new OkHttpClientManager.Param("auth_code", et_code.getText().toString()));

	}

	@Override
	protected void onDestroy() {
		// Cancels a running countdown so the task stops posting to timeHandler once the activity
		// is gone.
		stopTimer();
		super.onDestroy();
	}

	// 关闭定时器
	public void stopTimer() {
		// The null checks let this run when no timer was ever started, or after the task has
		// already stopped itself.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		time_number = 30;
	}

}
