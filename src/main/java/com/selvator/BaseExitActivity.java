/*
 * Base activity for the app's screens that finishes itself on the exit broadcast, so one broadcast
 * closes every open screen that extends it. A subclass must call super in onCreate and onDestroy,
 * so the receiver is registered once and released once.
 */
package com.selvator;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

/**
 * 收到 Constant.APP_EXIT 广播时关闭自己，用于退出整个应用
 */
public class BaseExitActivity extends Activity {

	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(Constant.APP_EXIT);
		// 33 起需声明是否导出；本应用自己发送，不导出即可
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(exitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(exitReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate is released here; without this, the finished
		// activity would stay registered.
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}

}
