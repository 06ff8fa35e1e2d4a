/*
 * Screen for changing the account's phone number, with fields for the new number, a verification
 * code and the password. Submit checks the number with MyUtils.isPhone and the password with
 * passwordRule, shows a toast for the first check that fails, and calls updatePhone only when both
 * pass. The code button calls getIdentify.
 */
package com.selvator.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selvator.BaseExitActivity;
import com.selvator.R;
import com.selvator.utils.MyUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdatePhoneActivity extends BaseExitActivity {
	private ImageView iv_update_phone_back;
	private EditText et_update_phone;
	private EditText et_update_phone_identify;
	private EditText et_update_phone_input_pwd;
	private Button huoquyanzhengma_btn;
	private Button btn_update_phone_submit;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_phone);
		mContext = this;
		initView();

	}

	private void initView() {
		iv_update_phone_back = (ImageView) findViewById(R.id.iv_update_phone_back);
		iv_update_phone_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_update_phone = (EditText) findViewById(R.id.et_update_phone);
		et_update_phone_identify = (EditText) findViewById(R.id.et_update_phone_identify);
		et_update_phone_input_pwd = (EditText) findViewById(R.id.et_update_phone_input_pwd);
		huoquyanzhengma_btn = (Button) findViewById(R.id.huoquyanzhengma_btn);
		btn_update_phone_submit = (Button) findViewById(R.id.btn_update_phone_submit);

		huoquyanzhengma_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getIdentify();
			}
		});
		// The number is checked before the password, so when both are wrong only the phone-number
		// toast is shown; the verification code field is not checked here.
		btn_update_phone_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 校验手机号码格式
				if (MyUtils.isPhone(et_update_phone.getText().toString())) {
					// 判断密码规则
					if (passwordRule()) {
						// 提交
						updatePhone();
					} else {
						Toast.makeText(mContext, "请输入8-20位字母与数字组合",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, "请输入正确手机号码",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 获取验证码
	protected void getIdentify() {

	}

	// 提交更改手机号码
	protected void updatePhone() {
	}

	/**
	 * 密码规则
	 */
	private boolean passwordRule() {
		// 8-20位数字或字母
		String password = et_update_phone_input_pwd.getText().toString();
		// Allows only ASCII letters and digits, 8 to 20 characters in total; the anchors make the
		// whole input match.
		String regex = "^[0-9a-zA-Z]{8,20}$";
		Pattern ptn = Pattern.compile(regex);
		Matcher matcher = ptn.matcher(password);
		// Because of ^ and $, find() behaves as a full match. For example, "abc12345" passes,
		// "abc1234" (7 characters) fails, "abc_12345" fails on the underscore, and "12345678"
		// passes because letters and digits may appear in any mix.
		return matcher.find();
	}
}
