/*
 * Lets a signed-in user change their password after an SMS code is sent to a phone number. The
 * code button checks the phone and calls getVcode. When that request succeeds, the returned code
 * is stored in auth_code and a one-second countdown starts on a Timer thread. Each tick goes
 * through timeHandler, which relabels the button and re-enables it at zero. The submit button runs
 * a fixed chain of checks before updatePwd posts the change. stopTimer is called both by the
 * countdown's last tick and by onDestroy, and it resets the counter for the next request.
 */
package com.selvator.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selvator.BaseExitActivity;
import com.selvator.R;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.selvator.utils.OkHttpClientManager.Param;
import com.selvator.utils.OkHttpClientManager.ResultCallback;
import com.squareup.okhttp.Request;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdActivity extends BaseExitActivity {

	private ImageView iv_update_pwd_back;
	private Button huoquyanzhengma_btn;
	private Button btn_update_phone_submit;

	private EditText et_update_input_old_pwd;

	private EditText et_update_pwd_identify;

	private EditText et_update_pwd_phone;

	private EditText et_update_pwd_input_pwd;

	private EditText et_update_pwd_again;
	private Context mContext;
	/**
	 * Holds the code from the last successful getVcode call and stays null until then. Because
	 * equals(null) is false, every submission is refused with the wrong-code toast until a code
	 * has been fetched.
	 */
	String auth_code = null;

	private Timer timer;
	private TimerTask timerTask;
	private long timerDelay = 1;
	/**
	 * Seconds left on the countdown. The timer thread decrements it, and stopTimer sets it back to
	 * 30.
	 */
	private int time_number = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		mContext = this;
		initView();
	}

	private void initView() {
		iv_update_pwd_back = (ImageView) findViewById(R.id.iv_update_pwd_back);
		et_update_input_old_pwd = (EditText) findViewById(R.id.et_update_input_old_pwd);

		et_update_pwd_phone = (EditText) findViewById(R.id.et_update_pwd_phone);

		et_update_pwd_input_pwd = (EditText) findViewById(R.id.et_update_pwd_input_pwd);

		et_update_pwd_identify = (EditText) findViewById(R.id.et_update_pwd_identify);

		et_update_pwd_again = (EditText) findViewById(R.id.et_update_pwd_again);
		huoquyanzhengma_btn = (Button) findViewById(R.id.huoquyanzhengma_btn);
		btn_update_phone_submit = (Button) findViewById(R.id.btn_update_phone_submit);

		iv_update_pwd_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 获取验证码
		huoquyanzhengma_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_update_pwd_phone.getText())) {
					Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT)
							.show();
				} else if (!MyUtils.isPhone(et_update_pwd_phone.getText()
						.toString())) {
					Toast.makeText(mContext, "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				} else {
					getVcode();
				}
			}

		});
		// 确认密码
		btn_update_phone_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the first failing check is shown, in this order: phone present, phone
				// well-formed, code present, new password present, new password passing
				// passwordRule, confirmation identical to the new password, and entered code equal
				// to auth_code.
				if (TextUtils.isEmpty(et_update_pwd_phone.getText())) {
					Toast.makeText(mContext, "手机号不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (!MyUtils.isPhone(et_update_pwd_phone.getText()
						.toString())) {
					Toast.makeText(mContext, "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(et_update_pwd_identify.getText())) {
					Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(et_update_pwd_input_pwd.getText())) {
					Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (!passwordRule()) {
					Toast.makeText(mContext, "请输入8-20位字母与数字组合",
							Toast.LENGTH_SHORT).show();
				} else if (!(et_update_pwd_again.getText()
						.toString()
						.equals(et_update_pwd_input_pwd.getText().toString()))) {
					Toast.makeText(mContext, "两次输入密码不一致",
							Toast.LENGTH_SHORT).show();
				} else if (!(et_update_pwd_identify.getText()
						.toString()
						.equals(auth_code))) {
					Toast.makeText(mContext, "验证码错误",
							Toast.LENGTH_SHORT).show();
				} else {
					updatePwd();
				}
			}
		});

	}

	/**
	 * The Param array is built when postAsyn is called, so it holds the field values as they were
	 * at submit time. The broker id goes through MyUtils.DesString before sending. Status "0"
	 * shows success and closes the screen, and "1" or "2" show the server's result text. Any other
	 * status shows nothing.
	 */
	protected void updatePwd() {
		LoadingDialog.openDialog(mContext);
		OkHttpClientManager
				.postAsyn(
						"http://service.example/app/account/doUpdatePass",
						new ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								LoadingDialog.closeDialog();
								e.printStackTrace();
							}

							@Override
							public void onResponse(String response) {
								LoadingDialog.closeDialog();
								try {
									JSONObject resp = new JSONObject(response);
									String status = resp.getString("status");
									if ("0".equals(status)) {
										Toast.makeText(mContext, "修改密码成功",
												Toast.LENGTH_SHORT).show();
										finish();
									} else if ("1".equals(status)) {
										String msg = resp.getString("result");
										Toast.makeText(mContext, msg,
												Toast.LENGTH_SHORT).show();
									} else if ("2".equals(status)) {
										String msg = resp.getString("result");
										Toast.makeText(mContext, msg,
												Toast.LENGTH_SHORT).show();
									}

								} catch (JSONException e) {
									// A response that cannot be parsed is only logged, and the
									// user sees no message.
									e.printStackTrace();
								}
							}
						},
						new Param[] {
								new Param("password",et_update_input_old_pwd.getText().toString()),
								new Param("brokerId", MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getBrokerId())),
								new Param("newpassword",et_update_pwd_input_pwd.getText().toString()),
								new Param("auth_code",et_update_pwd_identify.getText().toString())
								});
	}

	/**
	 * Sends the entered phone number. On status "0" it keeps the returned auth_code, disables and
	 * dims the button, and starts the countdown. Any other status, or an unparseable response,
	 * shows the failure toast and leaves the button usable.
	 */
	private void getVcode() {
		LoadingDialog.openDialog(mContext);
		OkHttpClientManager.postAsyn("http://service.example/app/account/getVcode",
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LoadingDialog.closeDialog();
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response) {
						LoadingDialog.closeDialog();
						try {
							JSONObject resp = new JSONObject(response);
							String status = resp.getString("status");
							if ("0".equals(status)) {
								Toast.makeText(mContext, "成功获取验证码",
										Toast.LENGTH_SHORT).show();
								auth_code = resp.getString("auth_code");
								huoquyanzhengma_btn.setClickable(false);
								huoquyanzhengma_btn.setBackgroundColor(Color.parseColor("#C0C0C0"));
								timer = new Timer();
								// This runs on the Timer's background thread, so it never touches
								// views itself. Instead it sends the remaining seconds to
								// timeHandler.
								timerTask = new TimerTask() {
									@Override
									public void run() {
										time_number--;
										timeHandler
										.sendMessage(timeHandler
												.obtainMessage(
														1,
														time_number));

										// The zero tick stops the timer from inside its own task,
										// which also resets time_number to 30.
										if (time_number == 0) {
											stopTimer();
										}

									}
								};
								// The first tick comes after timerDelay (1 ms), then one every
								// 1000 ms. Starting from 30, the ticks send 29, 28 and so on down
								// to 0, so the button comes back about 29 seconds after the code
								// arrives.
								timer.schedule(timerTask, timerDelay, 1000);
								Toast.makeText(mContext, "请注意查收短信",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "获取验证码失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(mContext, "获取验证码失败",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}

					}
				}, new Param[] { new Param("phone", et_update_pwd_phone
						.getText().toString()) });

	}

	/**
	 * 密码规则：长度在8~20之间，只能包含字母和数字
	 */
	private boolean passwordRule() {
		String pwd = et_update_pwd_input_pwd.getText().toString();
		// The pattern is anchored at both ends, so find() has to match the whole text. For
		// example, "abc12345" (8 characters) passes, "abc1234" (7) fails, and "abc_12345" fails on
		// the underscore.
		String check = "^[0-9a-zA-Z]{8,20}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(pwd);
		return matcher.find();
	}

	/**
	 * The handler is created during construction on the main thread, so handleMessage runs there
	 * and can update the button. msg.obj carries the boxed seconds sent by the timer task.
	 */
	private Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				huoquyanzhengma_btn.setText(msg.obj + "秒");
				int num = (Integer) msg.obj;
				if (num == 0) {
					huoquyanzhengma_btn.setClickable(true);
					huoquyanzhengma_btn.setBackgroundColor(Color.parseColor("#ff6d18"));
					huoquyanzhengma_btn.setText("获取验证码");
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stopping the timer here means its thread posts no further ticks once the screen is gone.
		stopTimer();
		super.onDestroy();
	}

	/**
	 * The null checks let this run when no countdown is active, as can happen from onDestroy.
	 */
	public void stopTimer() {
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
