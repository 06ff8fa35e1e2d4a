/*
 * Shows the detail screen for one physical product. onCreate reads the "productId" extra, binds
 * the views, then posts that id to the detail service; the reply fills in the name, price,
 * commission percentage, cover image and a WebView of detail images. The favourite icon first asks
 * the collection service whether the product is already saved, and it calls collect() only when
 * that reply's status is "0". Both collection requests reuse productId and the categoryCode taken
 * from the detail reply. Each request opens the shared LoadingDialog and closes it in both
 * callbacks.
 */
package com.selvator.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.BaseExitActivity;
import com.selvator.R;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PhysicalProductDet extends BaseExitActivity implements
		View.OnClickListener {
	Button bt_buy;
	ImageView iv_back, iv_indexImage;
	TextView tv_name, tv_price;
	WebView webview_iv;
	/**
	 * Points at this activity so the anonymous callbacks can show toasts, dialogs and look up the
	 * user, because inside them this means the callback.
	 */
	Context mContext = this;

	private ImageView iv_collect;
	/**
	 * Taken from the launching Intent and sent with every request; it stays null if the extra is
	 * absent.
	 */
	String productId;
	/**
	 * Stays null until the detail reply arrives, so a favourite tap before then sends a null
	 * categoryCode to both collection requests.
	 */
	String categoryCode = null;
	/**
	 * Forwarded by collect(); isCollect() sets it to "0" right before calling collect(), so that
	 * path always sends "0".
	 */
	String isFavorite = "0";
	private TextView tv_yongjin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_physical_product_det);
		productId = getIntent().getStringExtra("productId");
		// Views must be bound before getDetail(), because its callback writes into them.
		initView();
		getDetail();
	}

	void initView() {
		iv_back = (ImageView) findViewById(R.id.apd_back);
		iv_indexImage = (ImageView) findViewById(R.id.apd_indexImage);
		tv_name = (TextView) findViewById(R.id.apd_name);
		tv_price = (TextView) findViewById(R.id.apd_price);
		bt_buy = (Button) findViewById(R.id.apd_buy);
		tv_yongjin = (TextView) findViewById(R.id.apd_yongjin);
		iv_collect = (ImageView) findViewById(R.id.apd_collect);
		iv_back.setOnClickListener(this);
		bt_buy.setOnClickListener(this);
		iv_collect.setOnClickListener(this);
		webview_iv = (WebView) findViewById(R.id.apd_webview_img);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apd_back:
			finish();
			break;
		case R.id.apd_buy:
			open_succeedDialog();
			break;
		case R.id.apd_collect:
			isCollect();
			break;
		default:
			break;
		}
	}

	/**
	 * A missing key in the reply throws JSONException, which is only printed; by then the loading
	 * dialog is already closed and the views keep their layout defaults.
	 */
	private void getDetail() {
		LoadingDialog.openDialog(this);
		OkHttpClientManager.postAsyn(
				"http://service.brokerapp.example/app/physicalProduct/detail",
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
							JSONObject obj = new JSONObject(response);
							JSONObject product = obj
									.getJSONObject("fsPhysicalProduct");
							String productName = product.getString("productName");
							String productPrice = product
									.getString("productPrice");
							String indexImage = product.getString("indexImage");
							String detailImage = product.getString("detailImage");
							String consultantScale = product
									.getString("consultantScale");
							// Kept in a field because both collection requests send it later.
							categoryCode = product.getString("categoryCode");
							tv_name.setText(productName);
							// For example, a price of "12.5" shows as "￥12.5元", and a
							// consultantScale of "5" shows as "5%".
							tv_price.setText("￥" + productPrice + "元");
							tv_yongjin.setText(consultantScale + "%");
							OkHttpClientManager.displayImage(iv_indexImage,
									"http://image.brokerapp.example/product/"
											+ indexImage);
							// detailImage is a comma-separated list of file names, so
							// "a.jpg,b.jpg" gives two full-width img tags. Names are HTML-escaped
							// so a quote cannot close the src attribute. An empty string still
							// splits to one element and gives one tag with only the base path.
							String[] urls = detailImage.split(",");
							String data = "";
							for (int i = 0; i < urls.length; i++) {

								data += "<img src='"
										+ "http://image.brokerapp.example/product/"
										+ TextUtils.htmlEncode(urls[i]) + "'" + "width='100%'/>"
										+ "\n";
							}
							// The base URL is empty, so each src must be absolute, as built above.
							webview_iv.loadDataWithBaseURL("", data,
									"text/html", "utf-8", null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new OkHttpClientManager.Param("productId", productId));
	}

	/**
	 * A status of "0" means the product is not saved yet, so collect() sends a second request. Any
	 * other status marks it saved and only shows the collect message. A reply without status shows
	 * no_content.
	 */
	private void isCollect() {
		LoadingDialog.openDialog(mContext);
		OkHttpClientManager.postAsyn("http://service.brokerapp.example/app/collection/isExist",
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
							JSONObject obj = new JSONObject(response);
							String isCollect = obj.getString("status");
							if ("0".equals(isCollect)) {
								isFavorite = "0";
								collect();
							} else {
								isFavorite = "1";
								Toast.makeText(mContext, R.string.collect,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(mContext, R.string.no_content,
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}, new OkHttpClientManager.Param("productId", productId),
				new OkHttpClientManager.Param("categoryCode", categoryCode),
				new OkHttpClientManager.Param("userId", MyUtils
						.DesString(MyUtils.get_currentUserInfo(mContext)
								.getUserId())));
	}

	/**
	 * Sends whatever tv_name shows at this moment as productName. A status of "0" shows the
	 * success toast and anything else shows the error toast; an unparsable reply only prints the
	 * exception.
	 */
	private void collect() {
		LoadingDialog.openDialog(mContext);
		OkHttpClientManager.postAsyn("http://service.brokerapp.example/app/collection/product",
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
							JSONObject obj = new JSONObject(response);
							String status = obj.getString("status");
							if ("0".equals(status)) {
								Toast.makeText(mContext,
										R.string.collect_succeed,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext,
										R.string.collect_error,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new OkHttpClientManager.Param("productId", productId),
				new OkHttpClientManager.Param("productName", tv_name
						.getText().toString()),
				new OkHttpClientManager.Param("userId", MyUtils
						.DesString(MyUtils.get_currentUserInfo(mContext)
								.getUserId())),
				new OkHttpClientManager.Param("categoryCode", categoryCode),
				new OkHttpClientManager.Param("isFavorite", isFavorite)); // isFavorite
																			// --
																			// 判断是否是收藏
	}

	/**
	 * Builds a new dialog from a_physical_success on every tap; its only button dismisses it, and
	 * no request is made here.
	 */
	private void open_succeedDialog() {
		final Dialog mDialog = new Dialog(mContext, R.style.FullHeightDialog);
		mDialog.getWindow().setBackgroundDrawableResource(
				R.drawable.softcontrol_translucent);

		mDialog.setContentView(R.layout.a_physical_success);
		Button bt_yes = (Button) mDialog.findViewById(R.id.aps_succeed_buy);
		bt_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

}
