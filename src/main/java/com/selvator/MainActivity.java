/*
 * Hosts the four bottom tabs of the main screen and gates them on login state. On creation and on
 * every tab tap it reads the stored login flag from MyUtils; without it, the user is sent to Login
 * and this activity finishes. A tap swaps the visible fragment through ReplaceFragment, and
 * changeMenu highlights the matching icon. After a logged-in start it also fetches version data
 * from the server and hands it to UpdateManager. Back must be pressed twice within two seconds to
 * broadcast the exit action and close.
 */
package com.selvator;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.selvator.activity.Login;
import com.selvator.fragment.AccountFragment;
import com.selvator.fragment.Home_Fragment;
import com.selvator.fragment.MyCenterFragment;
import com.selvator.fragment.product_fragment;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.selvator.utils.UpdateManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseExitActivity {

	/**
	 * Static and assigned in onCreate; ReplaceFragment uses it, so it must not run before
	 * onCreate.
	 */
	public static FragmentManager fm = null;
	Context mContext = this;

	Home_Fragment home_f = new Home_Fragment(this);
	public product_fragment product_f = new product_fragment();
	public AccountFragment account_f = new AccountFragment();
	MyCenterFragment myCenter_f = new MyCenterFragment();

	/**
	 * Fragment currently shown; null until the first ReplaceFragment call, which then adds without
	 * hiding anything.
	 */
	Fragment from = null;

	// 上次点击返回键时刻
	private long exitTime = 0;

	/**
	 * Static icon views assigned in initView; changeMenu dereferences them, so initView must run
	 * first.
	 */
	static ImageView iv_home, iv_product, iv_account, iv_my;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fm = getFragmentManager();
		// When logged out, the tabs and views are never set up, because this activity finishes
		// right after starting Login.
		boolean loginState = MyUtils.getLoginState(this);
		if (!loginState) {
			startActivity(new Intent(this, Login.class));
			finish();
		} else {
			initView();
			// Runs after initView because changeMenu needs the icon views; position 0 matches the
			// home fragment added next.
			changeMenu(0);
			ReplaceFragment(home_f);
			updateApp();
		}
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_product = (ImageView) findViewById(R.id.iv_chanpin);
		iv_account = (ImageView) findViewById(R.id.iv_zhangben);
		iv_my = (ImageView) findViewById(R.id.iv_my);
		iv_home.setOnClickListener(mClick);
		iv_product.setOnClickListener(mClick);
		iv_account.setOnClickListener(mClick);
		iv_my.setOnClickListener(mClick);
	}

	public void ReplaceFragment(Fragment to) {
		FragmentTransaction ft = fm.beginTransaction();
		// First call: nothing is shown yet, so there is nothing to hide.
		if (from == null) {
			ft.add(R.id.contain, to).commit();
		} else if (!to.isAdded()) {
			ft.hide(from).add(R.id.contain, to).commit();
		} else {
			ft.hide(from).show(to).commit();
		}
		from = to;
	}

	/**
	 * 改变菜单图标
	 * 
	 * @param position
	 */
	public void changeMenu(int position) {
		// All four icons are reset to gray first so only the chosen one is highlighted; a position
		// outside 0 to 3 leaves all of them gray.
		iv_home.setImageResource(R.drawable.cjdao_home_gray);
		iv_product.setImageResource(R.drawable.cjdao_product_gray);
		iv_account.setImageResource(R.drawable.cjdao_account_gray);
		iv_my.setImageResource(R.drawable.cjdao_mine_gray);
		switch (position) {
		case 0:
			iv_home.setImageResource(R.drawable.cjdao_home);
			break;
		case 1:
			iv_product.setImageResource(R.drawable.cjdao_product);
			break;
		case 2:
			iv_account.setImageResource(R.drawable.cjdao_account);
			break;
		case 3:
			iv_my.setImageResource(R.drawable.cjdao_mine);
			break;
		default:
			break;
		}
	}

	private View.OnClickListener mClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Login is checked again on every tap, so a logged-out user is sent to Login instead
			// of switching tabs.
			boolean loginState = MyUtils.getLoginState(mContext);
			if (!loginState) {
				mContext.startActivity(new Intent(mContext, Login.class));
				finish();
			} else {
				switch (v.getId()) {
				case R.id.iv_home:
					ReplaceFragment(home_f);
					changeMenu(0);
					break;
				case R.id.iv_chanpin:
					ReplaceFragment(product_f);
					changeMenu(1);
					break;
				case R.id.iv_zhangben:
					ReplaceFragment(account_f);
					changeMenu(2);
					break;
				case R.id.iv_my:
					ReplaceFragment(myCenter_f);
					changeMenu(3);
					break;
				default:
					break;
				}
			}
		}
	};
	// =====================================================================
	// 版本更新

	private void updateApp() {
		String upDateURL = "http://service.finplan.example/app/account/update";
		OkHttpClientManager.postAsyn(upDateURL, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				// A failed request is only logged; no update check takes place.
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					HashMap<String, String> mHashMap = new HashMap<String, String>();
					// Appending an empty string turns each JSON value into its string form
					// whatever its type; a missing key throws JSONException, so the update check
					// is skipped.
					mHashMap.put("versionCode", jsonObject.get("version") + "");
					mHashMap.put("versionName", jsonObject.get("name") + "");
					mHashMap.put("url", jsonObject.get("url") + "");
					UpdateManager manager = new UpdateManager(mContext, mHashMap);
					manager.checkUpdate();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 两次按返回键间隔大于2秒则提示，否则退出应用
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Broadcasts Constant.APP_EXIT so any receiver registered for that action can
				// react, then finishes this activity.
				sendBroadcast(new Intent(Constant.APP_EXIT));
				finish();
			}
			// Back is always consumed here, whichever branch ran.
			return true;
		}
		// Other keys return false without calling the superclass handler.
		return false;
	}

}
