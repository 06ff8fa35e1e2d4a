/*
 * Shows the signed-in user's account totals and routes taps to the account, recharge, VIP and
 * financial-account screens. getMyAccount posts the user id and fills three totals from the reply,
 * and it runs on creation, on every resume and whenever the fragment is shown again after being
 * hidden. Two buttons post the user's phone through HttpClient with this fragment as listener, and
 * onResponse uses the request id echoed back to pick the page Jzh_util.gotoWebView opens.
 * memberGrade is read from the current user info and decides both the VIP button label and which
 * VIP screen a tap opens.
 */
package com.selvator.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.R;
import com.selvator.activity.BuyVIP;
import com.selvator.activity.HistoryCommitionActivity;
import com.selvator.activity.MyVIP;
import com.selvator.activity.Recharge;
import com.selvator.activity.UncollectedCommition;
import com.selvator.jzh.Jzh_util;
import com.selvator.jzh.http.HttpClient;
import com.selvator.jzh.http.HttpListener;
import com.selvator.jzh.http.HttpResponse;
import com.selvator.model.JzhApiResp;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Request;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment implements View.OnClickListener, HttpListener{
	private RelativeLayout rl_uncollected_commition; // 未领取佣金

	private TextView tv_total_profit, // 累计收益
			tv_uncollect_commition, // 未领取佣金
			tv_account_remaining, // 账户余额
			rl_account_detail, // 账户明细
			tv_reg_jzh, // 注册理财账号
			tv_appSign, // 理财签到
			tv_recharge, // 充值
			tv_buyVIP; // 购买VIP

	/**
	 * Holds the decoded grade; "0" means an ordinary member, and any other value is treated as VIP
	 * by onResume and onClick.
	 */
	String memberGrade; // 0普通
	
	public AccountFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_account_fragment, container,
				false);

		// Read here so onClick has a grade even before onResume runs; onResume reads it again.
		memberGrade = MyUtils.DesString(MyUtils.get_currentUserInfo(getActivity()).getMemberGrade()); // 0普通

		initView(view);
		getMyAccount();		
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Refetches only when becoming visible, so totals stay current after switching tabs
		// without a request on hiding.
		if (!hidden) {
			getMyAccount();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		getMyAccount();

		// 改按钮名
		memberGrade = MyUtils.DesString(MyUtils.get_currentUserInfo(getActivity()).getMemberGrade()); // 0普通
		if("0".equals(memberGrade)) {
			tv_buyVIP.setText("成为VIP");
		} else {
			tv_buyVIP.setText("我的VIP");
		}
		super.onResume();
	}
	
	private void getMyAccount() {
		// Without a login no request is sent and the three totals keep whatever text they already
		// had.
		if(MyUtils.getLoginState(getActivity())) {
			LoadingDialog.openDialog(getActivity());
			OkHttpClientManager
			.postAsyn(
					"http://service.example/app/account/myCommision",
					new OkHttpClientManager.ResultCallback<String>() {

						@Override
						public void onError(Request request, Exception e) {
							e.printStackTrace();
							LoadingDialog.closeDialog();
						}

						@Override
						public void onResponse(String response) {
							LoadingDialog.closeDialog();
							try {
								JSONObject json = new JSONObject(response);
								// getString throws JSONException if any key is missing, so a
								// partial reply updates none of the three views.
								String all = json.getString("all");
								String account = json.getString("account");
								String notAccount = json.getString("notAccount");
								
								// "all" is the running total earned, "notAccount" the uncollected
								// commission and "account" the balance, each shown with the yuan
								// suffix, e.g. "12.50" becomes "12.50元".
								tv_total_profit.setText(all + "元");
								tv_uncollect_commition.setText(notAccount + "元");
								tv_account_remaining.setText(account + "元");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new OkHttpClientManager.Param("userId", MyUtils.DesString(MyUtils.get_currentUserInfo(getActivity()).getUserId())) );
		} else {
			Toast.makeText(getActivity(), "您还未登录，请登录后再进行操作", Toast.LENGTH_SHORT).show();
		}
	}

	private void initView(View view) {
		rl_uncollected_commition = (RelativeLayout) view
				.findViewById(R.id.rl_uncollected_commition);
		
		tv_total_profit = (TextView) view.findViewById(R.id.tv_total_profit);
		tv_uncollect_commition = (TextView) view
				.findViewById(R.id.tv_uncollect_commition);
		tv_account_remaining = (TextView) view
				.findViewById(R.id.tv_account_remaining);
		rl_account_detail = (TextView) view
				.findViewById(R.id.rl_account_detail);
		tv_reg_jzh = (TextView)view.findViewById(R.id.tv_reg_jzh);
		tv_appSign = (TextView)view.findViewById(R.id.tv_appSign);
		tv_recharge = (TextView) view.findViewById(R.id.tv_recharge);
		tv_buyVIP = (TextView) view.findViewById(R.id.tv_buyVIP);

		rl_uncollected_commition.setOnClickListener(this);
		rl_account_detail.setOnClickListener(this);
		tv_reg_jzh.setOnClickListener(this);
		tv_appSign.setOnClickListener(this);
		tv_recharge.setOnClickListener(this);
		tv_buyVIP.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The phone map is built on every tap but only the two HttpClient posts below send it.
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("mobilePhone", MyUtils.DesString(MyUtils.get_currentUserInfo(getActivity()).getPhone()));
		
		switch (v.getId()) {
		case R.id.rl_uncollected_commition:// 未领取佣金
			startActivity(new Intent(getActivity(), UncollectedCommition.class));
			break;
		case R.id.rl_account_detail:// 账户明细
			startActivity(new Intent(getActivity(),
					HistoryCommitionActivity.class));
			break;
		case R.id.tv_reg_jzh:// 注册理财账号
			// The second argument is the request id that onResponse receives back through
			// response.getId() and hands to Jzh_util.gotoWebView.
			HttpClient.post(getActivity(), "appWebReg", "http://service.example/jzh/appWebReg", data, this);
			break;
		case R.id.tv_appSign:// 理财签到
			HttpClient.post(getActivity(), "appSign", "http://service.example/jzh/appSign", data, this);
			break;
		case R.id.tv_recharge:// 充值
			startActivity(new Intent(getActivity(), Recharge.class));
			break;
		case R.id.tv_buyVIP:  // 购买VIP
			// Uses the grade cached by onResume, so the screen opened matches the label the user
			// sees.
			if("0".equals(memberGrade)) {
				startActivity(new Intent(getActivity(), BuyVIP.class).putExtra("toCode", 1));
			} else {
				startActivity(new Intent(getActivity(), MyVIP.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse(HttpResponse response) {
		// 非异常信息解析
		try {
			// Responses with any other status are dropped without a message.
			if (response.getStatus() == 200) {
				Log.d("http", response.getId());
				Log.d("http", response.getData());
				
				// 返回数据解析为 JzhApiResp
				ObjectMapper objectMapper = new ObjectMapper();
				JzhApiResp apiResp = objectMapper.readerFor(JzhApiResp.class).readValue(response.getData());
				
				// Only respCode "0000" counts as success and opens the web view; any other code
				// shows the server's respDesc.
				if(!"0000".equals(apiResp.getRespCode())) {
					Toast.makeText(getActivity(), apiResp.getRespDesc(), Toast.LENGTH_SHORT).show();
				} else {
					Jzh_util.gotoWebView(getActivity(), response.getId(), apiResp);
				}
			}
		} catch (Exception e) {// 错误结果
			Toast.makeText(getActivity(), "请求出错", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
}
