/*
 * Shows one product's details, loaded by the productId extra, and lets the user add the product to
 * favourites or open a confirmation dialog. onCreate binds the views and runs getDat, whose reply
 * fills the labels and stores categoryCode. The collect icon runs isCollect, which asks whether
 * the favourite already exists; only a status "0" reply leads to collect, which saves it.
 * categoryCode and the displayed name carry data from getDat into those requests. The appointment
 * button opens a local dialog and sends nothing.
 */
package com.selvator.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.BaseExitActivity;
import com.selvator.R;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.selvator.utils.OkHttpClientManager.Param;
import com.selvator.utils.OkHttpClientManager.ResultCallback;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PPPDetail extends BaseExitActivity implements View.OnClickListener {
	ImageView iv_back, iv_collect;
	TextView tv_name, tv_rate, tv_invest, tv_horizon, tv_startdate, tv_enddate,
			tv_productCode, tv_incomedate;
	Button bt_appointment;
	String productId;
	Context mContext;
	/**
	 * isCollect sets this before it calls collect, which sends it as the isFavorite parameter.
	 */
	String isFavorite = "0";
	/**
	 * Filled from getDat's reply; it stays null until that reply is parsed and is passed as it
	 * stands to both favourite requests.
	 */
	String categoryCode = null;
	private TextView consultant_scale;// 咨询费比例

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = PPPDetail.this;
		setContentView(R.layout.activity_ppp_detail);
		// getStringExtra returns null when the extra is absent, and the value is sent unchanged
		// with every request.
		productId = getIntent().getStringExtra("productId");
		initView();
		getDat();
	}

	void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_rate = (TextView) findViewById(R.id.tv_rate);
		tv_invest = (TextView) findViewById(R.id.tv_invest);
		tv_horizon = (TextView) findViewById(R.id.tv_horizon);
		tv_startdate = (TextView) findViewById(R.id.tv_startdate);
		tv_enddate = (TextView) findViewById(R.id.tv_enddate);
		tv_productCode = (TextView) findViewById(R.id.tv_productCode);
		tv_incomedate = (TextView) findViewById(R.id.tv_incomedate);
		bt_appointment = (Button) findViewById(R.id.bt_appointment);
		consultant_scale = (TextView) findViewById(R.id.consultant_scale);
		// The eight text views get this listener too, but onClick has no case for them, so
		// clicking them does nothing.
		tv_name.setOnClickListener(this);
		tv_rate.setOnClickListener(this);
		tv_invest.setOnClickListener(this);
		tv_horizon.setOnClickListener(this);
		tv_startdate.setOnClickListener(this);
		tv_enddate.setOnClickListener(this);
		tv_productCode.setOnClickListener(this);
		tv_incomedate.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_collect.setOnClickListener(this);
		bt_appointment.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_collect:
			isCollect();
			break;
		case R.id.bt_appointment:
			// Only shows a dialog; no booking request is made here.
			open_succeedDialog();

		}

	}

	private void getDat() {
		// The callback closes this dialog on both the error path and the response path.
		LoadingDialog.openDialog(this);
		OkHttpClientManager.postAsyn("http://service.example/app/ppp/detail",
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
							JSONObject root = new JSONObject(response);
							System.out.println(response);
							// Product fields come from the nested fsPhysicalProduct object while
							// the four dates are read from the root; a missing key throws before
							// the first setText, leaving every label unchanged and categoryCode
							// unset.
							JSONObject json = root.getJSONObject("fsPhysicalProduct");
							json.getString("brokerId");
							String productName = json.getString("productName");
							String productRate = json.getString("expectedRate");
							String productInvest = json.getString("startMoney");
							String productDate = json.getString("investmentDeadline");
							String productCode = json.getString("productNum");
							String consultantScale = json.getString("consultantScale");

							String incomeStartDate = root.getString("incomeStartDate");
							String incomeEndDate = root.getString("incomeEndDate");
							String issueStartDate = root.getString("issueStartDate");
							String issueEndDate = root.getString("issueEndDate");
							categoryCode = json.getString("categoryCode");
							tv_name.setText(productName);
							tv_rate.setText(productRate);
							tv_invest.setText(productInvest);
							tv_horizon.setText(productDate);
							tv_startdate.setText(issueStartDate);
							tv_enddate.setText(issueEndDate);
							tv_productCode.setText(productCode);
							// The income period is shown as start and end joined by a dash, e.g.
							// "A" and "B" give "A-B".
							tv_incomedate.setText(incomeStartDate + "-"
									+ incomeEndDate);
							// The scale is shown as a percentage by appending "%", e.g. "1.5"
							// becomes "1.5%".
							consultant_scale.setText(consultantScale + "%");
							

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Param("productId", productId));

	}

	/**
	 * Existence check before saving; the user id comes from the current user info and passes
	 * through MyUtils.DesString before it is sent.
	 */
	private void isCollect() {
		LoadingDialog.openDialog(mContext);
		OkHttpClientManager.postAsyn("http://service.example/app/collection/isExist",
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
							JSONObject json = new JSONObject(response);
							String status = json.getString("status");
							// Status "0" is taken to mean the product is not yet a favourite, so
							// the save request follows; any other status sets isFavorite to "1"
							// and only shows a message.
							if ("0".equals(status)) {
								isFavorite = "0";
								collect();
							} else {
								isFavorite = "1";
								Toast.makeText(mContext, R.string.collect, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A reply that cannot be parsed shows the no-content message and sends
							// no further request.
							Toast.makeText(mContext, R.string.no_content, Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}, new Param("productId", productId), new Param("categoryCode",
						categoryCode), new Param("userId", MyUtils
						.DesString(MyUtils
								.get_currentUserInfo(mContext)
								.getUserId())));
	}

	/**
	 * Runs only from isCollect's status "0" branch; the product name is taken from whatever
	 * tv_name shows at that moment.
	 */
	private void collect() {
		LoadingDialog.openDialog(mContext);
		OkHttpClientManager.postAsyn("http://service.example/app/collection/product",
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
							JSONObject json = new JSONObject(response);
							String status = json.getString("status");
							// Status "0" counts as saved; a JSON parse failure is only logged,
							// with no message to the user.
							if ("0".equals(status)) {
								Toast.makeText(mContext, R.string.collect_succeed, Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(mContext, R.string.collect_error, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Param("productId", productId), new Param("productName",
						tv_name.getText().toString()), new Param("userId",
						MyUtils.DesString(MyUtils
								.get_currentUserInfo(mContext)
								.getUserId())), new Param("categoryCode",
						categoryCode), new Param("isFavorite", isFavorite));
	}

	// 预约成功的对话框
	private void open_succeedDialog() {
		// Declared final so the button listener can dismiss this same dialog instance.
		final Dialog mDialog = new Dialog(mContext, R.style.no_title_dialog);
		mDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
		mDialog.setContentView(R.layout.dialog_yuyue_succeed);
		Button bt_yes = (Button) mDialog.findViewById(R.id.bt_yes);
		bt_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});
		mDialog.show();

	}

}
