/*
 * Shows the logged-in user's favorite products in a pull-to-refresh list that the server sends one
 * page at a time. onResume and pull-down both reset to page 1, clear clctList and call
 * getCollection. Pull-up raises page and calls it again. getCollection posts the encoded user id
 * and page number, turns each returned item into a Product appended to clctList (the same list the
 * adapter shows), and creates the adapter on the first good response. Users who are not logged in
 * are sent to Login and this screen closes.
 */
package com.selvator.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.selvator.BaseExitActivity;
import com.selvator.R;
import com.selvator.adapter.CollectionAdapter;
import com.selvator.model.Product;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.selvator.utils.OkHttpClientManager.Param;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*------------------------我的----收藏---------------------*/
public class MyCollection extends BaseExitActivity {
	private Context mContext;
	/**
	 * Owned here and handed to CollectionAdapter, so appends and clears show up once
	 * notifyDataSetChanged runs.
	 */
	private List<Product> clctList = new ArrayList<Product>();
	private ImageView iv_collection_back;
	private PullToRefreshListView pullToRefresh;
	private CollectionAdapter  adapter;
	
	
	/**
	 * page is the 1-based number sent as pageNum; scrolledX/scrolledY hold the list's scroll
	 * offset from the last time scrolling stopped.
	 */
	int page = 1,scrolledX=0, scrolledY=0;
	ListView lv;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection);
		mContext = MyCollection.this;
		
		// Must run in onCreate because onResume, which runs right after, calls getCollection, and
		// that reads pullToRefresh.
		initView();
		iv_collection_back = (ImageView)findViewById(R.id.iv_collection_back);
		iv_collection_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();		
			}
		});
	}

	/*--------------------获取收藏的数据--------------------------*/
	private void getCollection() {
		if (MyUtils.getLoginState(mContext)) {
			// A pull gesture already shows the library's own spinner, so the modal dialog opens
			// only for fetches not started by a pull, such as the one from onResume.
			if (!pullToRefresh.isRefreshing()) {
				LoadingDialog.openDialog(mContext);
			}
			OkHttpClientManager
			.postAsyn(
					"http://service.planner.example/app//user/myfavorites",
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request,
								Exception e) {
							e.printStackTrace();
							// Undoes the page++ from a failed pull-up so the next pull-up asks for
							// the same page again; e.g. page 3 fails, page goes back to 2, and the
							// next pull-up requests 3. Page 1 is never lowered.
							if (page > 1)
								page--;
							LoadingDialog.closeDialog();
							pullToRefresh.onRefreshComplete();
						}
						@Override
						public void onResponse(String response) {
							LoadingDialog.closeDialog();
							pullToRefresh.onRefreshComplete();
							try {
								JSONObject jsonObject;
								jsonObject = new JSONObject(response);
								JSONArray jsonArray = jsonObject.getJSONArray("result");
								// An empty page after the first means the end of the list, so
								// pull-up is turned off until a refresh sets Mode.BOTH again. An
								// empty first page just leaves the list empty with no toast.
								if(jsonArray.length() == 0 && page > 1){
					    			Toast.makeText(mContext, "没有更多了", Toast.LENGTH_SHORT).show();
					    			pullToRefresh.setMode(Mode.PULL_FROM_START);
				    			}
								else{
									for (int i = 0; i < jsonArray.length(); i++) {
										// getString throws JSONException if a key is missing,
										// which stops the loop: items already added stay, and the
										// adapter update below is skipped for this response.
										JSONObject obj = (JSONObject)jsonArray.opt(i);
										Product pdt = new Product();
										pdt.setId(obj.getString("id"));
										pdt.setProductId(obj.getString("product_id"));
										pdt.setCategoryCode(obj.getString("category_code"));
										pdt.setProductName(obj.getString("product_name"));
										pdt.setpPrice(obj.getString("product_price"));
										pdt.setStartMoney(obj.getString("start_money"));
										pdt.setInvestmentDeadline(obj.getString("investment_deadline"));
										pdt.setExpectedRate(obj.getString("expected_rate"));
										// SumHoldMoney is filled from product_price, the same
										// field as pPrice.
										pdt.setSumHoldMoney(obj.getString("product_price"));
										clctList.add(pdt);
									}
								}
							// The adapter is built only once, on the first parsed response, and
							// bound to clctList; later responses only notify it.
							if (adapter == null) {
								adapter = new CollectionAdapter(mContext, clctList);
								pullToRefresh.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
						} 
							catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					}, new Param("userId", MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getUserId())),
							   new Param("pageNum", String.valueOf(page))
					);		
		}else{
			// finish() removes this screen so Back from Login does not return to an empty list.
			Toast.makeText(mContext, "您还未登录，请登录后再进行操作", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(mContext, Login.class);
  		     startActivity(intent);
  		     finish();
		}
	}


	private void initView() {
		pullToRefresh = (PullToRefreshListView)findViewById(R.id.lv_my_collection);
		lv = pullToRefresh.getRefreshableView();
		lv.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrolledX = lv.getScrollX();
                    scrolledY = lv.getScrollY();
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                
            }
        });
		// BOTH allows pull-down to refresh and pull-up to load the next page.
		pullToRefresh.setMode(Mode.BOTH);
		pullToRefresh.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing before the fetch makes the new first page replace the list instead of
				// being appended to it, and BOTH turns pull-up back on if the last page had turned
				// it off.
				page = 1;
				pullToRefresh.setMode(Mode.BOTH);
				clctList.clear();
				getCollection();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// The response is appended to clctList, so the list grows one page per
					// pull-up.
					page++;
					getCollection();
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Runs every time the screen comes to the front, including right after onCreate, so the
		// list always reloads from page 1.
		page = 1;
		pullToRefresh.setMode(Mode.BOTH);
		clctList.clear();
		getCollection();
		super.onResume();
	}
}
