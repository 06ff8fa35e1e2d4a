/*
 * Shows the current user's share-card page in a WebView with JavaScript and DOM storage enabled.
 * The broker id comes from the stored user info, and tapping the outer layout closes the screen.
 */
package com.selvator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.selvator.utils.MyUtils;
import com.handmark.pulltorefresh.library.R;

public class SharePreview extends Activity  {

	private LinearLayout share_pre_layout;
	private WebView webview;
	final Activity context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.selvator.R.layout.share_preview);
		
		// The layout and this container use the app's own R class.
		share_pre_layout = (LinearLayout) findViewById(com.selvator.R.id.share_pre_layout);
		share_pre_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Here the bare R is the imported pull-to-refresh library's R, so the view id is resolved
		// from that class.
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setJavaScriptEnabled(true);
		// The stored broker id is passed through MyUtils.DesString before going into the query
		// string with type=1.
		webview.loadUrl("http://service.example/app/visting/shareMyCard?"+
				"brokerId="+MyUtils.DesString(MyUtils.get_currentUserInfo(this).getBrokerId())+"&type=1");
		
	}
}
