/*
 * Shows the logged-in user's service orders in a pull-to-refresh list, filtered by one of four
 * status tabs and loaded from the server one page at a time. Tab clicks, onResume and both pull
 * gestures all call getMyService, which posts the current page number and the
 * orderStatus/isValidate pair and appends the parsed rows to serviceList. The fields page,
 * orderStatus, isValidate and serviceList are shared by these paths. A fresh load resets page to 1
 * and clears the list before the request, while pulling up only increments page, so results pile
 * up. A failed request rolls page back, and an empty later page limits the list to pull-down until
 * the next reset.
 */
package com.selvator.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.R;
import com.selvator.adapter.ServiceAdapter;
import com.selvator.model.Service;
import com.selvator.utils.LoadingDialog;
import com.selvator.utils.MyUtils;
import com.selvator.utils.OkHttpClientManager;
import com.selvator.utils.OkHttpClientManager.Param;
import com.selvator.utils.OkHttpClientManager.ResultCallback;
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

/**
 * 我的服务
 */
public class MyServiceActivity extends Activity implements OnClickListener {

    private Context mContext;
    private ImageView iv_my_service_back, iv_1, iv_2, iv_3, iv_4;
    private TextView tv_line1, tv_line2, tv_line3, tv_line4;
    private PullToRefreshListView pullToRefresh;
    private ServiceAdapter adapter;
    /**
     * Filter pair sent with each request. The tab clicks always set both values together (0/0,
     * 0/1, 1/1, -1/-1), and the defaults match the first tab, so the first onResume load shows
     * that tab.
     */
    private String orderStatus="0";
    private String isValidate="0";
    /**
     * Rows shared with the adapter, which is built on the first parsed response. Each page is
     * appended here, and the list is cleared only when a load starts over from page 1.
     */
    private List<Service> serviceList = new ArrayList<Service>();
    ListView lv;
    /**
     * 1-based page number sent as pageNum. It is incremented before a pull-up request and
     * decremented again if that request fails.
     */
    int page = 1;
    int scrolledX = 0;// listview滑动的坐标
    int scrolledY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service);

        mContext = this;

        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        iv_my_service_back = (ImageView) findViewById(R.id.iv_my_service_back);
        iv_1 = (ImageView) findViewById(R.id.iv_1);
        iv_2 = (ImageView) findViewById(R.id.iv_2);
        iv_3 = (ImageView) findViewById(R.id.iv_3);
        iv_4 = (ImageView) findViewById(R.id.iv_4);
        tv_line1 = (TextView) findViewById(R.id.tv_line1);
        tv_line2 = (TextView) findViewById(R.id.tv_line2);
        tv_line3 = (TextView) findViewById(R.id.tv_line3);
        tv_line4 = (TextView) findViewById(R.id.tv_line4);

        // 返回键
        iv_my_service_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 四个状态
        iv_1.setOnClickListener(this);
        iv_2.setOnClickListener(this);
        iv_3.setOnClickListener(this);
        iv_4.setOnClickListener(this);

        pullToRefresh = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        lv = pullToRefresh.getRefreshableView();
        // Records the list's scroll offsets each time scrolling comes to rest.
        lv.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // SCROLL_STATE_FLING 用户用手指做了一个抛的动作（手指离开屏幕前，用力滑了一下）
                // SCROLL_STATE_IDLE 完成了滑动操作，目前处于静止状态
                // SCROLL_STATE_TOUCH_SCROLL 正在滚动
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    scrolledX = lv.getScrollX();
                    scrolledY = lv.getScrollY();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        // BOTH enables pull-down to reload and pull-up to fetch the next page. Every fresh load
        // sets it back to BOTH, because running out of pages narrows it to PULL_FROM_START.
        pullToRefresh.setMode(Mode.BOTH);
        pullToRefresh.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over from page 1 with the current filters. The list must be
                // cleared first, or the old rows would stay above the reloaded ones.
                page = 1;
                pullToRefresh.setMode(Mode.BOTH);
                serviceList.clear();
                getMyService(orderStatus, isValidate);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps the existing rows and asks for the next page. For example, after
                // two pages have loaded, page becomes 3 and the new rows are appended.
                page++;
                getMyService(orderStatus, isValidate);
            }
        });
    }

    /**
     * Handles the four status tabs. It first resets every icon and underline to the unselected
     * look, then highlights the tapped tab, stores that tab's filter pair and reloads from page 1.
     */
    @Override
    public void onClick(View view) {
        // 所有图标状态恢复默认背景色
        iv_1.setImageResource(R.drawable.daishenhe);
        iv_2.setImageResource(R.drawable.yiweishen);
        iv_3.setImageResource(R.drawable.wancheng);
        iv_4.setImageResource(R.drawable.quxiao);
        tv_line1.setBackgroundColor(Color.parseColor("#ffffff"));
        tv_line2.setBackgroundColor(Color.parseColor("#ffffff"));
        tv_line3.setBackgroundColor(Color.parseColor("#ffffff"));
        tv_line4.setBackgroundColor(Color.parseColor("#ffffff"));
        // Re-enables pull-up in case the previous tab had run out of pages.
        pullToRefresh.setMode(Mode.BOTH);
        // 点击变色
        switch (view.getId()) {
            case R.id.iv_1:
                // Switching tabs discards the old rows and paging, so the new filter starts from
                // its first page.
                page = 1;
                serviceList.clear();
                orderStatus="0";
                isValidate="0";
                iv_1.setImageResource(R.drawable.selectdaishenhe);
                tv_line1.setBackgroundColor(getResources().getColor(R.color.green));
                getMyService(orderStatus, isValidate); 
                break;
            case R.id.iv_2:
                page = 1;
                serviceList.clear();
                orderStatus="0";
                isValidate="1";
                iv_2.setImageResource(R.drawable.selectyiweishen);
                tv_line2.setBackgroundColor(getResources().getColor(R.color.green));
                getMyService(orderStatus, isValidate); 
                break;
            case R.id.iv_3:
                page = 1;
                serviceList.clear();
                orderStatus="1";
                isValidate="1";
                iv_3.setImageResource(R.drawable.selectwancheng);
                tv_line3.setBackgroundColor(getResources().getColor(R.color.green));
                getMyService(orderStatus, isValidate); 
                break;
            case R.id.iv_4:
                page = 1;
                serviceList.clear();
                orderStatus="-1";
                isValidate="-1";
                iv_4.setImageResource(R.drawable.selectquxiao);
                tv_line4.setBackgroundColor(getResources().getColor(R.color.green));
                getMyService(orderStatus, isValidate); 
                break;
            default:
                break;
        }
    }

    /**
     * Reloads from page 1 each time the activity comes to the foreground, keeping whichever filter
     * is selected. On first start this loads the default 0/0 tab.
     */
    @Override
    protected void onResume() {
        // 开始时加载待审核订单
        page = 1;
        pullToRefresh.setMode(Mode.BOTH);
        serviceList.clear();
        getMyService(orderStatus, isValidate);
        super.onResume();
    }

    // 我的跟单 brokerId当前用户ID pageNum第几页
    private void getMyService(String orderStatus, String isValidate) {
        // Only a logged-in user gets a request. Otherwise the login screen is opened and this
        // activity is finished.
        if (MyUtils.getLoginState(mContext)) {
            // The loading dialog is shown only for loads not started by a pull gesture, since a
            // pull already shows the list's own refresh indicator.
            if (!pullToRefresh.isRefreshing()) {
                LoadingDialog.openDialog(mContext);
            }
            // Both callbacks end the refresh indicator and close the dialog. The request
            // parameters are evaluated at this call, so the server sees the page and filters as
            // they stand now.
            OkHttpClientManager.postAsyn("http://service.planner.example/app/account/myService", new ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    e.printStackTrace();
                    // Gives back the increment from a failed pull-up, so the next pull asks for
                    // the same page again. Page 1 is never decremented.
                    if (page > 1)
                        page--;
                    pullToRefresh.onRefreshComplete();
                    LoadingDialog.closeDialog();
                }

                @Override
                public void onResponse(String response) {
                    pullToRefresh.onRefreshComplete();
                    LoadingDialog.closeDialog();

                    if (TextUtils.isEmpty(response)) {

                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // Rows come from the fsTradeRecord array. A missing key here or in a
                            // row throws JSONException, which is logged and ends handling of this
                            // response.
                            JSONArray jsonArray = jsonObj.getJSONArray("fsTradeRecord");

                            // An empty array past page 1 means there are no more pages, so the
                            // user is told and pull-up is disabled. An empty first page skips this
                            // branch and simply leaves the list empty.
                            if (jsonArray.length() == 0 && page > 1) {
                                Toast.makeText(mContext, "没有更多了", Toast.LENGTH_SHORT).show();
                                pullToRefresh.setMode(Mode.PULL_FROM_START);
                            } else {

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jObj = (JSONObject) jsonArray.opt(i);
                                    String id = jObj.getString("id");

                                    String productName = jObj.getString("productName");// 品种
                                    String transactionAmount = jObj.getString("transactionAmount");// 下单数量
                                    // This local hides the orderStatus field. Only the row's own
                                    // status is stored, and the filter field is left unchanged.
                                    String orderStatus = jObj.getString("orderStatus");// 订单状态
                                    String userName = jObj.getString("userName");// 用户名称
                                    String productId = jObj.getString("productId");
                                    String userId = jObj.getString("userId");

                                    Service service = new Service();
                                    service.setId(id);
                                    service.setUserName(userName);
                                    service.setTransactionAmount(transactionAmount);
                                    service.setProductName(productName);
                                    service.setProductId(productId);
                                    service.setUserName(userName);
                                    service.setUserId(userId);
                                    service.setOrderStatus(orderStatus);

                                    serviceList.add(service);
                                }
                            }

                            // The adapter is built over serviceList only once. Later responses
                            // append to that same list and only need to notify.
                            if (adapter == null) {
                                adapter = new ServiceAdapter(mContext, serviceList);
                                pullToRefresh.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, new Param("brokerId", MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getBrokerId())
                    ), new Param("pageNum", String.valueOf(page)), new Param("orderStatus", orderStatus), new Param(
                    "isValidate", isValidate));
        } else {
            startActivity(new Intent(mContext, Login.class));
            finish();
        }
    }
}
