/*
 * Displays the agreement screen, whose back icon simply finishes the activity.
 */
package com.selvator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.selvator.R;

public class Agreement extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_context= (TextView) findViewById(R.id.tv_context);
		// A plain TextView does not scroll; this movement method lets long agreement text scroll
		// inside the view.
		tv_context.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
}
