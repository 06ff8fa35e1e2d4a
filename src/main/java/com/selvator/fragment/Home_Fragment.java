/*
 * Builds the home tab: a grid of shortcut buttons, a pull-to-refresh list of two product kinds,
 * and a notice line that cycles through pushed messages. A refresh chains two requests, physical
 * products first and then PPP products, appending both into the shared list before a new
 * HomeAdapter is set. The shared counter completedRequests tracks that chain so the refresh
 * indicator is closed once both steps finish. Pushed messages are stored in static fields so the
 * static MyHandler can reach them from a Timer that fires every three seconds, and onDestroy
 * cancels that Timer. The team button sends the invite code loaded by getTeamCode.
 */
package com.selvator.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.MainActivity;
import com.selvator.R;
import com.selvator.activity.BuyVIP;
import com.selvator.activity.MyCustomerActivity;
import com.selvator.activity.MyInfo;
import com.selvator.activity.MyInvitationCode;
import com.selvator.activity.MyServiceActivity;
import com.selvator.activity.MyTeamActivity;
import com.selvator.activity.MyVIP;
import com.selvator.adapter.HomeAdapter;
import com.selvator.model.BaseItem;
import com.selvator.model.PPP_Product;
import com.selvator.model.PhysicalProduct;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.Request;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home_Fragment extends Fragment implements View.OnClickListener{
	public Home_Fragment() {}
	
	/**
	 * Static so MyHandler, which holds no reference to the fragment, can update the notice text.
	 */
	static TextView tv_notify;
	/**
	 * Replaced with a new list on each successful push-message reply; MyHandler picks entries from
	 * it at random.
	 */
	static List<String> push_list;
	
	PullToRefreshListView pull_lv;
	private View inflate;
	
	/**
	 * Set from getFragmentManager() each time the view is created.
	 */
	public static FragmentManager fm = null;
	/**
	 * Cached decoded grade; onClick reads it again from the user info before using it.
	 */
	String memberGrade;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflate = inflater.inflate(R.layout.main_home_fragment, container, false);
		fm = getFragmentManager();		
		// Overrides any activity passed to the one-argument constructor with the activity this
		// fragment is attached to.
		activity = (MainActivity) getActivity();
		
		initView(inflate);
		getList();
		getPushMessageList();		
		getTeamCode();
		
		memberGrade = MyUtils.DesString(MyUtils.get_currentUserInfo(getActivity()).getMemberGrade());// 0普通
		return inflate;
	}

	ImageView iv_home; // 首页
	ImageView iv_product; // 产品按钮
	ImageView iv_account; // 我的账户
	ImageView iv_my; // 我的
	ImageView iv_box;

	/**
	 * Shortcut buttons; each is wired to onClick in initView.
	 */
	ImageView kehu, fuwu, yongjin, chanpin, yaoqingma, shoucang, shoujiangxiang, geren;

	// 菜单索引
	private final int HOME_INDEX = 0; // 首页
	private final int PRODUCT_INDEX = 1; // 产品中心
	private final int ACCOUNT_INDEX = 2; // 我的账户
	private final int MY_INDEX = 3; // 我的
	
	List<PhysicalProduct> pp_list;
	List<PPP_Product> ppp_list;
	/**
	 * Mixed list of PhysicalProduct and PPP_Product items that HomeAdapter renders; both fetches
	 * append to it.
	 */
	List<BaseItem> list;
	
	private void initView(View view) {
		iv_home = (ImageView)inflate.findViewById(R.id.iv_home);
		iv_product = (ImageView)inflate.findViewById(R.id.iv_product);
		iv_account = (ImageView)inflate.findViewById(R.id.iv_account);
		iv_my = (ImageView)inflate.findViewById(R.id.iv_my);
		
		pp_list = new ArrayList<PhysicalProduct>();
		ppp_list = new ArrayList<PPP_Product>();
		list = new ArrayList<BaseItem>();

		kehu = (ImageView)inflate.findViewById(R.id.kehu);
		fuwu = (ImageView)inflate.findViewById(R.id.fuwu);
		yongjin = (ImageView)inflate.findViewById(R.id.yongjin);
		chanpin = (ImageView)inflate.findViewById(R.id.chanpin);
		yaoqingma = (ImageView)inflate.findViewById(R.id.yaoqingma);
		shoucang = (ImageView)inflate.findViewById(R.id.shoucang);
		shoujiangxiang = (ImageView)inflate.findViewById(R.id.shoujiangxiang);
		geren = (ImageView)inflate.findViewById(R.id.geren);
		tv_notify = (TextView)inflate.findViewById(R.id.tv_notify);
		iv_box = (ImageView)inflate.findViewById(R.id.iv_box);
		
		kehu.setOnClickListener(this);
		fuwu.setOnClickListener(this);
		yongjin.setOnClickListener(this);
		chanpin.setOnClickListener(this);
		yaoqingma.setOnClickListener(this);
		shoucang.setOnClickListener(this);
		shoujiangxiang.setOnClickListener(this);
		geren.setOnClickListener(this);
		iv_box.setOnClickListener(this);
		
		pull_lv = (PullToRefreshListView)view.findViewById(R.id.pull_lv);
		// With this mode only the pull-down gesture is enabled in this library, which clears the
		// list and restarts at page 1.
		pull_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pull_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing before the fetch keeps the two requests from appending onto the old
				// items.
				list.clear();
				pageNum = 1;
				getList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNum++;
				getList();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.kehu: // 我的客户	
				startActivity(new Intent(getActivity(), MyCustomerActivity.class));
				break;
			case R.id.fuwu: // 我的服务
				startActivity(new Intent(getActivity(), MyServiceActivity.class));
				break;
			case R.id.yongjin: // 我的佣金
				// Switches tabs inside MainActivity instead of starting a new activity, then moves
				// the menu highlight to match.
				activity.ReplaceFragment(activity.account_f);
				activity.changeMenu(ACCOUNT_INDEX);
				break;
			case R.id.chanpin: // 产品中心
				activity.ReplaceFragment(activity.product_f);
				activity.changeMenu(PRODUCT_INDEX);
				break;
			case R.id.yaoqingma: // 邀请码
				startActivity(new Intent(getActivity(), MyInvitationCode.class));
				break;
			case R.id.shoucang: // VIP
				memberGrade = MyUtils.DesString(MyUtils.get_currentUserInfo(getActivity()).getMemberGrade());
				// A grade of "0" opens the purchase screen with toCode 1; any other grade opens
				// the VIP details.
				if("0".equals(memberGrade)) {
					startActivity(new Intent(getActivity(), BuyVIP.class).putExtra("toCode", 1));
				} else {
					startActivity(new Intent(getActivity(), MyVIP.class));
				}
				break;
			case R.id.shoujiangxiang: // 我的团队
				// inviteCode is still the empty string if getTeamCode has not answered yet.
				startActivity(new Intent(getActivity(), MyTeamActivity.class).putExtra("inviteCode", inviteCode));
				break;
			case R.id.geren: // 个人信息
				startActivity(new Intent(getActivity(), MyInfo.class));
				break;
		}
	}
	
	/**
	 * Page number sent with both list requests, so both product kinds are fetched for the same
	 * page.
	 */
	int pageNum = 1;
	/**
	 * Counts finished steps of the physical-then-PPP chain; when it reaches 2 it is reset and the
	 * refresh indicator closed.
	 */
	int completedRequests = 0;
	
	private void getList() {
		// During a pull gesture the list shows its own indicator, so the dialog is only opened for
		// the first load.
		if(!pull_lv.isRefreshing()) {
			LoadingDialog.openDialog(getActivity());
		}
		OkHttpClientManager
				.postAsyn(
						"http://service.example/app/physicalProduct/list",
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								LoadingDialog.closeDialog();
								// A failed physical fetch still counts as a finished step and
								// still starts the PPP fetch, so the chain goes on, e.g. physical
								// fails (1) then PPP succeeds (2) and the indicator closes.
								completedRequests++;
								getPPPList();
								e.printStackTrace();
							}

							@Override
							public void onResponse(String response) {
								LoadingDialog.closeDialog();

								completedRequests++;
								// Usually reads 1 here, because the PPP step has not run yet; the
								// check closes the indicator only when the counter is already at 1
								// on entry.
								if (completedRequests == 2) {
									completedRequests = 0;
									pull_lv.onRefreshComplete();
								}
								
								// Called before parsing, so the PPP request starts even if this
								// reply cannot be parsed.
								getPPPList();
								
								try {
									JSONObject root = new JSONObject(response);
									
									JSONArray arr = root.getJSONArray("physicalList");
									System.out.println(response);
									if (arr.length() == 0) {
										Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
									}
									for (int i = 0; i < arr.length(); i++) {
										JSONObject json = arr.getJSONObject(i);
										
										String id = json.getString("id");
										String categoryCode = json.getString("categoryCode");
										String productName = json.getString("productName");
										String productPrice = json.getString("productPrice");
										String productIntroduction = json.getString("productIntroduction");
										String consultantScale = json.getString("consultantScale");
										String indexImage = json.getString("indexImage");
										
										// The leading 0 tags the item as a physical product; PPP
										// items use 1.
										PhysicalProduct pp = new PhysicalProduct(0, id, productName, productPrice, indexImage, categoryCode, productIntroduction, consultantScale);
										list.add(pp);
									}
								} catch (JSONException e) {
									Toast.makeText(getActivity(), "获取列表出错", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}
						},
						new OkHttpClientManager.Param("pageNum", pageNum + ""),
						new OkHttpClientManager.Param("tradeType", "2"));
	}
	
	private void getPPPList() {
		System.out.println("!!!!!!!!!!!!!!2");
		// Always opens the dialog, unlike getList, because this runs from the first request's
		// callback.
		LoadingDialog.openDialog(getActivity());
		OkHttpClientManager
				.postAsyn(
						"http://service.example/app/ppp/list",
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								LoadingDialog.closeDialog();
								// A PPP failure ends the chain at once: the counter is reset and
								// the indicator closed whatever count was reached.
								completedRequests = 0;
								pull_lv.onRefreshComplete();
								e.printStackTrace();
							}

							@Override
							public void onResponse(String response) {
								LoadingDialog.closeDialog();

								completedRequests++;
								if (completedRequests == 2) {
									completedRequests = 0;
									pull_lv.onRefreshComplete();
								}
								
								try {
									JSONObject root = new JSONObject(response);
									JSONArray arr = root.getJSONArray("pppList");
									if (arr.length() == 0) {
										Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
									}
									for (int i = 0; i < arr.length(); i++) {
										JSONObject json = arr.getJSONObject(i);
										
										String id = json.getString("id");
										String productName = json.getString("productName");
										String startMoney = json.getString("startMoney");
										String expectedRate = json.getString("expectedRate");
										String investmentDeadline = json.getString("investmentDeadline");
										String categoryCode = json.getString("categoryCode");
										
										// The leading 1 tags the item as a PPP product; the nulls
										// are fields this list does not load.
										PPP_Product ppp = new PPP_Product(1, id, productName, null, startMoney, expectedRate, null, null, investmentDeadline, null, categoryCode);
										list.add(ppp);
									}
									
									// A fresh adapter is set only after PPP items are added, so
									// the list shows both kinds together; a failed PPP fetch
									// leaves the previous adapter in place.
									HomeAdapter ad = new HomeAdapter(getActivity(), list);
									System.out.println(list);
									pull_lv.setAdapter(ad);
								} catch (JSONException e) {
									Toast.makeText(getActivity(), "获取列表出错", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}
						},
						new OkHttpClientManager.Param("pageNum", pageNum + ""),
						new OkHttpClientManager.Param("tradeType", "2"));
	}

	private void getPushMessageList() {
		LoadingDialog.openDialog(getActivity());
		OkHttpClientManager
		.postAsyn("http://service.example/app/pushMessage/getPushMessageList",
					new OkHttpClientManager.ResultCallback<String>() {

						@Override
						public void onError(Request request, Exception e) {
							e.printStackTrace();
							LoadingDialog.closeDialog();
						}

						@Override
						public void onResponse(String response) {
							LoadingDialog.closeDialog();
							
							JSONObject root;
							try {
								root = new JSONObject(response);
								String status = root.getString("status");
								// Only status "0" builds the list and starts the timer; other
								// statuses leave the notice text unchanged.
								if("0".equals(status)) {
									JSONArray arr = root.getJSONArray("list");
									push_list = new ArrayList<String> ();
									for(int i = 0; i < arr.length(); i++) {
										JSONObject messageObj = arr.getJSONObject(i);
										push_list.add(messageObj.getString("content"));
									}
									
									// The handler only holds the activity weakly, so a pending
									// tick does not keep the activity alive.
									MyHandler handler = new MyHandler(activity);
									timer = new Timer();
									task = new TimerTask () {
										@Override
										public void run() {
											handler.sendEmptyMessage(0);
										}
									};
									// First tick after 500 ms, then one every 3000 ms; each tick
									// posts message 0 so the text is changed by the handler rather
									// than the timer thread.
									timer.schedule(task, 500, 3000);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, 
					new OkHttpClientManager.Param("pageNum", "1")
			);
	}
	
	// 推送公告
	MainActivity activity;
	/**
	 * Shows a random pushed message on each tick; nothing is shown once the activity is gone or
	 * when the list is empty.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<MainActivity> mActivity;

		public MyHandler(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = mActivity.get();
			if (activity != null) {
				Random random = new Random();
				if(push_list.size() != 0) {
					// nextInt(size) gives 0 to size-1, e.g. with three messages an index of 0, 1
					// or 2.
					tv_notify.setText(push_list.get(random.nextInt(push_list.size())));
				}
			}
		}
	}
	
	/**
	 * Empty until the invite-code reply arrives; a failed or unparsable reply leaves it empty.
	 */
	String inviteCode = "";
	private void getTeamCode() {
		LoadingDialog.openDialog(getActivity());
		OkHttpClientManager
		.postAsyn("http://service.example/app/account/myInviteCode",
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
								inviteCode = json.getString("inviteCode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, 
					new OkHttpClientManager.Param("userId", MyUtils.DesString(MyUtils.get_currentUserInfo(getActivity()).getUserId()))
		);
	}
	
	Timer timer = null;
	TimerTask task = null;
	/**
	 * Cancelling both the task and the timer stops further ticks from reaching MyHandler after the
	 * fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		if(task != null) {
			task.cancel();
			task = null;
		}
		if(timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Stores the activity used by onClick for tab switches, though onCreateView sets it again from
	 * getActivity().
	 */
	public Home_Fragment(MainActivity activity) {
		this.activity = activity;
	}
}
