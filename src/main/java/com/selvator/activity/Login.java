/*
 * Signs a user in with phone and password: input_Test checks both fields and then toLogin posts
 * them to the login endpoint. On status 0, the reply's user fields plus the typed phone and
 * password replace the stored user info and the login flag is set. MainActivity then opens and
 * this screen finishes; any other status shows the server's result text. The links open ForgetPwd
 * on top of this screen or swap it for Register, and the back key broadcasts an exit action.
 */
package com.selvator.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.BaseExitActivity;
import com.selvator.Constant;
import com.selvator.MainActivity;
import com.selvator.R;
import com.selvator.model.user;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

// 登陆页面
public class Login extends BaseExitActivity implements View.OnClickListener {

	EditText et_phone;
	EditText et_pwd;

	TextView tv_forget_pwd;
	TextView tv_no_account;
	Button bt_log;

	Context mContext = Login.this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		initView();
	}

	void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tv_no_account = (TextView) findViewById(R.id.tv_no_account);
		bt_log = (Button) findViewById(R.id.bt_log);

		tv_forget_pwd.setOnClickListener(this);
		tv_no_account.setOnClickListener(this);
		bt_log.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forget_pwd:
			startActivity(new Intent(mContext, ForgetPwd.class));
			break;
		case R.id.tv_no_account:
			startActivity(new Intent(mContext, Register.class));
			// finish() takes Login off the back stack here, unlike the forget-password link above.
			finish();
			break;
		case R.id.bt_log:
			input_Test();
			break;
		default:
			break;
		}
	}

	// 登录界面，按钮点击
	private void input_Test() {
		// The phone must be exactly 11 characters of any kind, so 12 characters is rejected; the
		// password only has to be non-empty here.
		if (TextUtils.isEmpty(et_phone.getText())
				|| !(et_phone.getText().toString().length() == 11)) {
			Toast.makeText(mContext, "手机号不能为空，并且为11位", Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(et_pwd.getText())) {
				Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				toLogin();
			}
		}
	}

	// 登陆
	private void toLogin() {
		LoadingDialog.openDialog(mContext);
		OkHttpClientManager.postAsyn("http://service.app.example/app/account/login",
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
							// Membership dates are read only when memberGrade is 1 and other
							// grades store empty strings; a missing date on grade 1 throws and
							// shows the error toast.
							if ("0".equals(status)) {
								String userId = root.getString("userId");
								String username = root.getString("username");
								String brokerId = root.getString("brokerId");
								String memberGrade = root
										.getString("memberGrade");
								String memberStartTime = "";
								String memberEndTime = "";
								if ("1".equals(memberGrade)) {
									memberStartTime = root
											.getString("memberStartTime");
									memberEndTime = root
											.getString("memberEndTime");
								}

								// The login flag is set and the stored user info cleared, then
								// rewritten from this reply and the typed fields.
								MyUtils.SaveLoginState(mContext, true);
								MyUtils.dell_userinfo(mContext);

								MyUtils.save_userinfo(mContext, new user(
										userId, et_pwd.getText().toString(),
										et_phone.getText().toString(),
										username, brokerId, memberGrade,
										memberStartTime, memberEndTime));
								Toast.makeText(mContext, R.string.login_success,
										Toast.LENGTH_SHORT).show();
								System.out.println(root);
								startActivity(new Intent(mContext, MainActivity.class));
								Login.this.finish();
							} else {
								// On failure the server's result message is shown unchanged.
								String result = root.getString("result");
								Toast.makeText(mContext, result,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(mContext, "登录出错", Toast.LENGTH_SHORT)
									.show();
							e.printStackTrace();
						}
					}
				},
				new OkHttpClientManager.Param("mobilePhone", et_phone.getText().toString()),
				new OkHttpClientManager.Param("password", et_pwd.getText().toString()));
	}

	// 按返回键，就退出
	@Override
	public void onBackPressed() {
		// Sent before the normal back handling, so any receiver registered for Constant.APP_EXIT
		// is told the app is exiting.
		sendBroadcast(new Intent(Constant.APP_EXIT));
		super.onBackPressed();
	}

}
