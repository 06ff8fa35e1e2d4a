/*
 * Lists commissions that have not yet been paid out, in pages, with pull-to-refresh. Pull-down and
 * onResume reset to page 1 and clear the list, and pull-up asks for the next page. The response
 * callback appends each result as a Product to unCommitionList and refreshes the shared adapter.
 * An empty page after the first switches the list to pull-down only, and every reset turns both
 * directions back on. A failed request moves the page counter back.
 */
package com.selvator.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.selvator.BaseExitActivity;
import com.selvator.R;
import com.selvator.adapter.CommitionAdapter;
import com.selvator.model.Product;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UncollectedCommition extends BaseExitActivity {
	private Context mContext;
	private ImageView iv_uncollect_commition_back;
	private PullToRefreshListView pullToRefresh;
	ListView lv;
	/**
	 * Shared with the adapter, which is given this same list reference, so items added here show
	 * up after notifyDataSetChanged.
	 */
	private List<Product> unCommitionList = new ArrayList<Product>();
	private CommitionAdapter adapter;
	/**
	 * Page number of the most recent request, starting at 1; the callback uses it to tell an empty
	 * first page from the end of the data.
	 */
	int page = 1;
	int scrolledX = 0;
	int scrolledY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uncollect_commition);
		mContext = this;
		initView();
	}

	private void initView() {
		iv_uncollect_commition_back = (ImageView) findViewById(R.id.iv_uncollect_commition_back);
		iv_uncollect_commition_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pullToRefresh = (PullToRefreshListView) findViewById(R.id.pullToRefresh);
		lv = pullToRefresh.getRefreshableView();
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停止滚动时记住列表位置
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrolledX = lv.getScrollX();
					scrolledY = lv.getScrollY();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 1;
						// Turns pull-up back on, because an earlier empty page may have left the
						// list in PULL_FROM_START mode.
						pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
						unCommitionList.clear();
						getUnCollectedCommitioin();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page++;
						getUnCollectedCommitioin();
					}

				});

	}

	@Override
	protected void onResume() {
		page = 1;
		// Same reset as pull-down: a return to this screen restarts at page 1 with both pull
		// directions on.
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		unCommitionList.clear();
		getUnCollectedCommitioin();
		super.onResume();
	}

	/**
	 * 获取未到账的佣金
	 */
	private void getUnCollectedCommitioin() {
		if (!pullToRefresh.isRefreshing()) {
			LoadingDialog.openDialog(mContext);
		}
		// The user id comes from the stored current-user info and is passed through
		// MyUtils.DesString before it is sent.
		OkHttpClientManager.Param userIdParam = new OkHttpClientManager.Param(
				"userId", MyUtils.DesString(MyUtils
						.get_currentUserInfo(mContext).getUserId()));
		// Only the page number is sent (as pageNum), with no page size, so the server decides how
		// many items a page holds.
		OkHttpClientManager.Param pageParam = new OkHttpClientManager.Param(
				"pageNum", String.valueOf(page));
		OkHttpClientManager.postAsyn(
				"http://service.planner.example/app/account/notCommision",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request req, Exception e) {
						e.printStackTrace();
						// Undoes the pull-up increment so that the next pull-up asks for the same
						// page again; page 1 is never lowered.
						if (page > 1)
							page--;
						LoadingDialog.closeDialog();
						pullToRefresh.onRefreshComplete();
					}

					@Override
					public void onResponse(String response) {
						LoadingDialog.closeDialog();
						pullToRefresh.onRefreshComplete();
						JSONObject jo;
						try {
							jo = new JSONObject(response);
							// The value is discarded, but the key must be present: if it is
							// missing, getString throws and the rest of the response is ignored.
							jo.getString("userId");
							JSONArray jsonArray = jo.getJSONArray("result");
							// For example, if page 3 comes back empty, a "no more" toast appears
							// and pull-up is turned off, so page stays at 3 until a pull-down or
							// onResume resets it. An empty page 1 goes to the loop and simply adds
							// nothing.
							if (jsonArray.length() == 0 && page > 1) {
								Toast.makeText(mContext, "没有更多了",
										Toast.LENGTH_SHORT).show();
								pullToRefresh
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = (JSONObject) jsonArray
											.opt(i);
									String id = obj.getString("id");
									String personal_consultant_commission = obj
											.getString("personal_consultant_commission");
									String product_name = obj
											.getString("product_name");
									String strDate = obj
											.getString("create_date");

									Product pdt = new Product();
									pdt.setId(id);
									pdt.setProductName(product_name);
									pdt.setSumHoldMoney(personal_consultant_commission);
									pdt.setpDate(strDate);

									unCommitionList.add(pdt);
								}
							}
							// The adapter is created on the first successful parse and attached to
							// the list; later responses only notify it.
							if (adapter == null) {
								adapter = new CommitionAdapter(mContext,
										unCommitionList);
								pullToRefresh.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, userIdParam, pageParam);
	}
}
