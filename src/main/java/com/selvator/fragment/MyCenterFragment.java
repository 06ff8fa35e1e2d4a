/*
 * Builds the personal-center screen: it inflates the layout, gives the settings icon and the menu
 * rows one shared click handler, and starts a background request for the user's invite code as
 * soon as the view is created. onClick maps each tapped view id to an activity launch, and the
 * rl_mycenter_plus row first checks login state. The invite code is the only state shared between
 * the request callback and the click handler, and it is passed to the team screen as an Intent
 * extra.
 */
package com.selvator.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvator.R;
import com.selvator.activity.Login;
import com.selvator.activity.MyCollection;
import com.selvator.activity.MyCustomerActivity;
import com.selvator.activity.MyInfo;
import com.selvator.activity.MyInvitationCode;
import com.selvator.activity.MyServiceActivity;
import com.selvator.activity.MyTeamActivity;
import com.selvator.activity.SettinActivity;
import com.selvator.activity.WeiBusinessCard;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCenterFragment extends Fragment implements OnClickListener {
	private ImageView iv_setting;
	private RelativeLayout rl_mycenter_myinfo, rl_mycenter_invitation_code,
			rl_mycenter_collection, rl_mycenter_customer, rl_mycenter_service,
			rl_mycenter_plus, rl_mycenter_team;

	/**
	 * Starts empty and is set only when the invite-code response parses, so a tap on the team row
	 * before that, or after a failed request, passes an empty string as the extra.
	 */
	String inviteCode = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mycenter_layout,
				container, false);
		// initView runs first so every row listener is set before the view is returned, while
		// getInviteCode runs asynchronously and does not delay the return.
		initView(view);
		getInviteCode();
		return view;
	}

	/**
	 * Looks up each clickable view in the inflated layout and registers this fragment as its
	 * listener; if an id is absent from the layout, findViewById returns null and the
	 * setOnClickListener call below throws.
	 */
	private void initView(View view) {
		iv_setting = (ImageView) view.findViewById(R.id.iv_setting);
		rl_mycenter_myinfo = (RelativeLayout) view
				.findViewById(R.id.rl_mycenter_myinfo);
		rl_mycenter_service = (RelativeLayout) view
				.findViewById(R.id.rl_mycenter_service);
		rl_mycenter_collection = (RelativeLayout) view
				.findViewById(R.id.rl_mycenter_collection);
		rl_mycenter_invitation_code = (RelativeLayout) view
				.findViewById(R.id.rl_mycenter_invitation_code);
		rl_mycenter_customer = (RelativeLayout) view
				.findViewById(R.id.rl_mycenter_customer);
		rl_mycenter_service = (RelativeLayout) view
				.findViewById(R.id.rl_mycenter_service);
		rl_mycenter_plus = (RelativeLayout) view
				.findViewById(R.id.rl_mycenter_plus);
		rl_mycenter_team = (RelativeLayout) view
				.findViewById(R.id.rl_mycenter_team);
		iv_setting.setOnClickListener(this);
		rl_mycenter_myinfo.setOnClickListener(this);
		rl_mycenter_invitation_code.setOnClickListener(this);
		rl_mycenter_collection.setOnClickListener(this);
		rl_mycenter_customer.setOnClickListener(this);
		rl_mycenter_service.setOnClickListener(this);
		rl_mycenter_plus.setOnClickListener(this);
		rl_mycenter_team.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case starts a new activity from the host activity, and ids not listed here are
		// ignored.
		switch (v.getId()) {
		case R.id.rl_mycenter_myinfo:
			startActivity(new Intent(getActivity(), MyInfo.class));
			break;

		case R.id.rl_mycenter_invitation_code:
			// 邀请码
			startActivity(new Intent(getActivity(), MyInvitationCode.class));
			break;

		case R.id.rl_mycenter_collection:
			// 我的收藏
			startActivity(new Intent(getActivity(), MyCollection.class));
			break;

		case R.id.rl_mycenter_customer:
			// 我的客户
			startActivity(new Intent(getActivity(), MyCustomerActivity.class));
			break;

		case R.id.rl_mycenter_service:
			// 客户服务
			startActivity(new Intent(getActivity(), MyServiceActivity.class));
			break;

		case R.id.iv_setting:
			// 设置
			startActivity(new Intent(getActivity(), SettinActivity.class));
			break;
		case R.id.rl_mycenter_plus:
			// 微名片
			if (MyUtils.getLoginState(getActivity())) {
				startActivity(new Intent(getActivity(), WeiBusinessCard.class));
			} else {
				startActivity(new Intent(getActivity(), Login.class));
			}

			break;
		case R.id.rl_mycenter_team:
			// 我的团队
			startActivity(new Intent(getActivity(), MyTeamActivity.class)
					.putExtra("inviteCode", inviteCode));
			break;

		}

	}

	/**
	 * Shows the loading dialog, then posts the current user's id, passed through
	 * MyUtils.DesString, to the invite-code endpoint; both callbacks close the dialog again.
	 */
	private void getInviteCode() {
		LoadingDialog.openDialog(getActivity());
		OkHttpClientManager
		.postAsyn(
				"http://service.example/app/account/myInviteCode",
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
							JSONObject jsonObj = new JSONObject(response);
							// A response without the "inviteCode" key throws JSONException, which
							// leaves the previous value in place.
							inviteCode=jsonObj.getString("inviteCode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new OkHttpClientManager.Param("userId", MyUtils.DesString(MyUtils.get_currentUserInfo(getActivity()).getUserId())));

	}

}
