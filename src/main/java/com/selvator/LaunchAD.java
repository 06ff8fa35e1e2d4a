/*
 * Shows a launch layout, then after a two-second sleep on a background thread opens MainActivity
 * and finishes itself, so Back does not return here.
 */
package com.selvator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 广告页面
 */
public class LaunchAD extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch_ad);
		Thread timer = new Thread() {
			public void run() {
				try {
					// If the thread is interrupted during this sleep, the trace is printed and
					// MainActivity is never started.
					sleep(2000);
					Intent intent = new Intent(LaunchAD.this, MainActivity.class);
					startActivity(intent);
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		timer.start();
	}

}
