/*
 * Shows a user's transaction history as a paged pull-to-refresh list. Each fetch posts the user
 * id, the page number and a fixed page size of 10, turns every returned record into a Transaction
 * and appends it to trsList. Pull-down and onResume clear the list and restart at page 1, while
 * pull-up asks for the next page. The page counter, trsList and the saved scroll offset are shared
 * between the refresh listeners and the async callback, and a failed request moves the page
 * counter back.
 */
package com.selvator.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selvator.R;
import com.selvator.adapter.TransactionAdapter;
import com.selvator.model.Transaction;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.OkHttpClientManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionRecord extends Activity implements View.OnClickListener {
	private ImageView iv_back;
	private PullToRefreshListView pullToRefresh;
	private TransactionAdapter mAdapter;
	private String userId;
	private Context mContext = this;
	private List<Transaction> trsList = new ArrayList<Transaction>();
	ListView lv;
	/**
	 * Page number of the most recent request, starting at 1; it is raised before a pull-up fetch
	 * and lowered again if that fetch fails.
	 */
	int page = 1;
	/**
	 * Scroll offsets captured when scrolling stops and applied again after each successful load,
	 * so appending a page does not move the view.
	 */
	int scrolledX = 0;
	int scrolledY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transactionrecord);
		initPullToRefresh();
		initView();
		// Read after the list is built but before onResume runs, so the first request already
		// carries it; getExtras() returns null when the intent has no extras.
		userId = getIntent().getExtras().getString("userId");
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back_trasactionRecord);
		iv_back.setOnClickListener(this);
	}

	private void initPullToRefresh() {
		pullToRefresh = (PullToRefreshListView) findViewById(R.id.pullToRefresh);
		lv = pullToRefresh.getRefreshableView();
		mAdapter = new TransactionAdapter(mContext, trsList);
		pullToRefresh.setAdapter(mAdapter);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停止滚动时记住列表位置，刷新后恢复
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
		// BOTH turns on the pull-down gesture (reload) and the pull-up gesture (next page) on the
		// same list.
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Clearing before the fetch makes a reload replace the list instead of
						// appending page 1 again.
						trsList.clear();
						page = 1;
						getTransactionRecord();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// For example, once pages 1 and 2 are shown, pull-up requests page 3 and
						// its records are appended after the existing 20.
						page++;
						getTransactionRecord();
					}

				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_trasactionRecord:
			this.finish();
			break;
		}

	}

	@Override
	protected void onResume() {
		// onResume runs after onCreate and again whenever the screen returns to the foreground, so
		// each return reloads the list from page 1.
		page = 1;
		trsList.clear();
		getTransactionRecord();
		super.onResume();
	}

	/**
	 * 调用交易记录接口
	 */
	private void getTransactionRecord() {
		// A pull gesture already shows the list's own refresh indicator, so the modal dialog only
		// appears for loads started by onResume.
		if (!pullToRefresh.isRefreshing()) {
			LoadingDialog.openDialog(mContext);
		}
		OkHttpClientManager.Param userIdParam = new OkHttpClientManager.Param(
				"userId", userId);
		OkHttpClientManager.Param pageParam = new OkHttpClientManager.Param(
				"pageNumber", String.valueOf(page));
		OkHttpClientManager.Param pageSizeParam = new OkHttpClientManager.Param(
				"pageSize", "10");
		OkHttpClientManager
				.postAsyn("http://service.planner.example/app/user/transactionRecord",
						new OkHttpClientManager.ResultCallback<String>() {

							@Override
							public void onError(Request req, Exception e) {
								// Undoes the pull-up increment: if the request for page 3 fails,
								// page goes back to 2 and the next pull-up asks for page 3 again;
								// page 1 is never lowered.
								if (page > 1)
									page--;
								LoadingDialog.closeDialog();
								pullToRefresh.onRefreshComplete();
								e.printStackTrace();
							}

							@Override
							public void onResponse(String response) {
								LoadingDialog.closeDialog();
								// The indicator is stopped before parsing, so it stops even when
								// the body is not valid JSON.
								pullToRefresh.onRefreshComplete();
								JSONObject jo;
								try {
									jo = new JSONObject(response);
									JSONArray array = jo
											.getJSONArray("transactionRecord");
									// Every record must have all five keys; a missing key throws,
									// so the records already added stay in trsList but setTrsList
									// and the scroll restore below are skipped.
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = (JSONObject) array
												.get(i);
										Transaction tran = new Transaction();
										tran.setTransactionCommition(obj
												.getString("personalConsultantCommission"));
										tran.setTransactionDate(obj
												.getString("createDate"));
										tran.setTransactionEndDate(obj
												.getString("expireTime"));
										tran.setTransactionName(obj
												.getString("productName"));
										tran.setTransactionPrice(obj
												.getString("transactionAmount"));
										trsList.add(tran);
									}
									mAdapter.setTrsList(trsList);
									lv.scrollTo(scrolledX, scrolledY);
								} catch (JSONException e) {
									pullToRefresh.onRefreshComplete();
									e.printStackTrace();
								}
							}
						}, userIdParam, pageParam, pageSizeParam);
	}

}
