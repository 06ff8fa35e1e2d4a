/*
 * Lists the logged-in user's customers with paging, keyword search and totals of members and
 * money. keywork holds the current search term: pull-up reuses it, pull-down clears it, and
 * pressing Enter in the search popup sets it. Each entry point first sets page, the pull mode and
 * customerList as needed, then calls getMyCustomer. getMyCustomer posts the user id, page and
 * keyword, updates the totals, and appends one Investor per result to customerList, the list
 * shared with the adapter.
 */
package com.selvator.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.BaseExitActivity;
import com.selvator.R;
import com.selvator.adapter.CustomerAdapter;
import com.selvator.model.Investor;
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

/*--------------------我的---我的客户-----------------------*/
public class MyCustomerActivity extends BaseExitActivity implements OnClickListener {
	private Context mContext;
	private ImageView iv_customer_list_back;
	private ImageView iv_secher;//搜索
	/**
	 * page is the 1-based number sent as pageNum; scrolledX/scrolledY record the list offset when
	 * scrolling stops.
	 */
	int page = 1, scrolledX = 0, scrolledY = 0;
	String keywork = "";//搜索关键字，翻页时沿用
	ListView lv;
	private PullToRefreshListView pullToRefresh;
	private CustomerAdapter adapter;
	private List<Investor> customerList = new ArrayList<Investor>();
	TextView tv_Member_num,tv_Money_count;//总会员数，购买产品的总金额

	/**
	 * A new popup is built on each search tap and kept here so the Enter handler can dismiss it.
	 */
	PopupWindow popupWindow = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_list);
		mContext = MyCustomerActivity.this;
		
		initView();
		// The request starts before the adapter exists; onResponse calls adapter.setCustomerList,
		// so the adapter is created right after this line, before any response can be handled.
		getMyCustomer("");
		
		adapter = new CustomerAdapter(mContext,customerList);
		pullToRefresh.setAdapter(adapter);
	}
	private void initView() {
		iv_customer_list_back = (ImageView)findViewById(R.id.iv_customer_list_back);
		iv_secher = (ImageView)findViewById(R.id.iv_secher);
		tv_Member_num = (TextView)findViewById(R.id.tv_Member_num);
		tv_Money_count = (TextView)findViewById(R.id.tv_Money_count);
		iv_secher.setOnClickListener(this);
		iv_customer_list_back.setOnClickListener(this);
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
				// Pull-down drops any active search and reloads the whole customer list from page
				// 1, turning pull-up back on.
				page = 1;
				pullToRefresh.setMode(Mode.BOTH);
				keywork = "";
				customerList.clear();
				getMyCustomer("");
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// The next page keeps the current keyword, so paging stays inside search
					// results.
					page++;
					getMyCustomer(keywork);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_customer_list_back:
			finish();
			break;
		case R.id.iv_secher:
			customDialog(iv_secher);
             break;
		default:
			break;
		}
	}	

	private void customDialog(View btn) {
		       final LayoutInflater factory = LayoutInflater.from(mContext);// 搜索弹窗
					View view = factory.inflate(R.layout.pop_show_normal_serch, null);
					final EditText et_search = (EditText)view.findViewById(R.id.et_search);
					et_search.setOnKeyListener(new OnKeyListener() {//软键盘搜索事件的监听，Listener:点击时要执行的方法
			            @Override
			            public boolean onKey(View v, int keyCode, KeyEvent event) {
			                // 按下回车键时按关键字搜索
			                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
			                	// A new search starts from page 1 on a cleared list, so results
			                	// replace the old rows instead of being appended.
			                	keywork = et_search.getText().toString();
			                	page = 1;
			                	pullToRefresh.setMode(Mode.BOTH);
								customerList.clear();
			        			getMyCustomer(keywork);
			        			popupWindow.dismiss();
			                }
			                // Returning false lets the EditText handle the key as usual.
			                return false;
			            }
			        });
					// Focusable true lets the popup's EditText take keyboard input.
					popupWindow = new PopupWindow(view,LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,true);//布局，宽，高，是否可获取焦点
					popupWindow.setTouchable(true);//设置可点击
				
					popupWindow.setTouchInterceptor(new OnTouchListener() {// 设置可点击PopupWindow外部区域
								public boolean onTouch(View v, MotionEvent event) {
									return false;
									// 这里如果返回true的话，touch事件将被拦截
									// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
								}
							});
					 popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
					// Shown just under the search icon with no offset.
					popupWindow.showAsDropDown(btn, 0, 0);//安放到控件下面
	}

	/**
	 * likeValue is sent as is; an empty string is what refreshes and the first load send.
	 */
	private void getMyCustomer(final String likeValue) {
		if (MyUtils.getLoginState(mContext)) {
			if (!pullToRefresh.isRefreshing()) {
				LoadingDialog.openDialog(mContext);
			}
			OkHttpClientManager
			.postAsyn(
					"http://service.planner.example/app/account/myCustomer",
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request,
								Exception e) {
							e.printStackTrace();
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
								JSONObject jsonObject = new JSONObject(response);
								JSONArray jsonArray = jsonObject.getJSONArray("result");
								// The totals are overwritten from every response, including empty
								// pages.
								tv_Member_num.setText(jsonObject.getString("allUser"));
								tv_Money_count.setText(jsonObject.getString("allMoney"));
								// An empty page after the first ends paging by turning pull-up off
								// until page is reset and BOTH is set again.
								if(jsonArray.length() == 0 && page > 1){
					    			Toast.makeText(mContext, "没有更多了", Toast.LENGTH_SHORT).show();
					    			pullToRefresh.setMode(Mode.PULL_FROM_START);
				    			}
								else{
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject obj = (JSONObject)jsonArray.opt(i);
										// A missing key throws JSONException and stops the loop;
										// rows added so far stay in customerList, but
										// setCustomerList below is skipped.
										String name = obj.getString("name");
										String headPic = obj.getString("headPic");
										String phone = obj.getString("phone");
										String address = obj.getString("address");
										String id = obj.getString("id");
										Investor customer = new Investor();
										customer.setId(id);
										customer.setName(name);
										customer.setAddress(address);
										customer.setHeadPic(headPic);
										customer.setPhone(phone);
										customerList.add(customer);
									}
								}					
							// The same list instance is passed again each time, holding all pages
							// loaded so far.
							adapter.setCustomerList(customerList);
						} 
							catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					}, new Param("userId",MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getUserId())),
							   new Param("pageNum", String.valueOf(page)),
							   new Param("likeValue", likeValue)
					);		
		}else{
			// No toast here; the user goes to Login and this screen closes.
			Intent intent = new Intent(mContext, Login.class);
  		     startActivity(intent);
  		     finish();
		}
	}
}
