/*
 * Settings screen with a back button, a link to the password-change screen, and rows to switch
 * account or log out. Both of those rows open the same confirmation dialog, and confirming clears
 * the saved login state and stored user, opens the login screen and finishes; cancelling only
 * dismisses it.
 */
package com.selvator.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvator.BaseExitActivity;
import com.selvator.R;
import com.selvator.utils.MyUtils;

public class SettinActivity extends BaseExitActivity implements
        View.OnClickListener {
	
	private Context mContext;
	private RelativeLayout rl_setting_update_pwd;
	private ImageView iv_setting_back;
	private RelativeLayout rl_setting_update_account;
	private Button btn_setting_logout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		// Set before initView, because the click handlers and the dialog rely on it.
		mContext = SettinActivity.this;
		initView();
	}
	
	/*
	 * 初始化
	 */
	private void initView() {
		iv_setting_back = (ImageView) findViewById(R.id.iv_setting_back);
		rl_setting_update_pwd = (RelativeLayout) findViewById(R.id.rl_setting_update_pwd);
		rl_setting_update_account = (RelativeLayout) findViewById(R.id.rl_setting_update_account);
		btn_setting_logout = (Button) findViewById(R.id.btn_setting_logout);
		
		iv_setting_back.setOnClickListener(this);
		rl_setting_update_pwd.setOnClickListener(this);
		rl_setting_update_account.setOnClickListener(this);
		btn_setting_logout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_setting_back:
			finish();
			break;
		case R.id.rl_setting_update_pwd:
			startActivity(new Intent(mContext, UpdatePwdActivity.class));
			break;
		// Switching account and logging out share one dialog and differ only in the question
		// shown.
		case R.id.rl_setting_update_account:
			dialog("确定切换帐号？");
			break;
		case R.id.btn_setting_logout:
			dialog("确定退出当前帐号？");
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Two-button confirmation; the positive action is the same whatever message is passed.
	 */
	protected void dialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message);
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Login is started first, then the stored login flag and user record are cleared
				// before this screen finishes.
				startActivity(new Intent(mContext, Login.class));
				MyUtils.SaveLoginState(mContext, false);
				MyUtils.dell_userinfo(mContext);
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
