/*
 * Lists the members of the user's team in a pull-to-refresh list, with totals for member count and
 * money, plus keyword search and paged loading. onCreate takes the team code from the launching
 * intent and loads only when the code is present. Pull-down, pull-up and a search typed into a
 * drop-down popup all call getMyTeam, which posts the team code, keyword, page and a page size of
 * 10. The fields page, keywork and teamList are shared by these paths. A new search or a refresh
 * resets page to 1 and clears teamList, while pull-up increments page and reuses the last keyword,
 * so further pages stay within the same search.
 */
package com.selvator.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.BaseExitActivity;
import com.selvator.R;
import com.selvator.adapter.TeamAdapter;
import com.selvator.model.Investor;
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

public class MyTeamActivity extends BaseExitActivity implements OnClickListener {

    private Context mContext;
    private ImageView iv_b, iv_secher;
    private TextView tv_Member_num, tv_Money_count;
    private PullToRefreshListView pullToRefresh;
    private TeamAdapter adapter;

    /**
     * Rows shown by the adapter. The list is cleared on each fresh load and appended to by each
     * page.
     */
    private List<Investor> teamList = new ArrayList<Investor>();
    PopupWindow popupWindow = null;
    ListView lv;
    /**
     * 1-based page number sent as pageNumber. It is rolled back if a request fails.
     */
    int page = 1;
    String keywork = "";// 搜索关键字，翻页时沿用
    int scrolledX = 0;// listview滑动的坐标
    int scrolledY = 0;

    /**
     * Team code from the launching intent, sent as teamCode. When it is empty or missing, onCreate
     * makes no request.
     */
    String inviteCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team);
        mContext = this;

        inviteCode=getIntent().getStringExtra("inviteCode");
        
        initView();
        
        // Without a team code only a toast is shown. The adapter below is still attached, so the
        // list exists but stays empty.
        if (TextUtils.isEmpty(inviteCode)) {
            Toast.makeText(mContext, "您没有团队成员", Toast.LENGTH_SHORT).show();
        }else {
            getMyTeam("");
        }

        // The adapter wraps teamList, the same list that every response appends to.
        adapter = new TeamAdapter(mContext, teamList);
        pullToRefresh.setAdapter(adapter);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        iv_b = (ImageView) findViewById(R.id.iv_b);
        tv_Member_num = (TextView) findViewById(R.id.tv_Member_num);
        tv_Money_count = (TextView) findViewById(R.id.tv_Money_count);
        iv_secher = (ImageView) findViewById(R.id.iv_secher);

        // 返回、搜索
        iv_b.setOnClickListener(this);
        iv_secher.setOnClickListener(this);

        pullToRefresh = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        lv = pullToRefresh.getRefreshableView();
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // BOTH allows both refresh and next-page pulls. It narrows to PULL_FROM_START once a later
        // page comes back empty, and each fresh load restores it.
        pullToRefresh.setMode(Mode.BOTH);
        pullToRefresh.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down drops any active search: the keyword is cleared along with the rows,
                // and page 1 is reloaded without a filter.
                page = 1;
                pullToRefresh.setMode(Mode.BOTH);
                keywork = "";
                teamList.clear();
                getMyTeam("");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up continues the current search with the stored keyword. For example, after
                // searching "li", the next pull sends likeValue "li" with pageNumber 2.
                page++;
                getMyTeam(keywork);
            }
        });
    }

    /**
     * The back icon closes the screen, and the search icon opens the keyword popup below itself.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_secher:
                customDialog(iv_secher);
                break;
            case R.id.iv_b:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new focusable popup each time and anchors it under the search icon. Pressing Enter
     * in its text field runs a fresh search and dismisses the popup.
     */
    private void customDialog(View parent) {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.team_filter, null);

        final EditText et_search = (EditText) popupView.findViewById(R.id.et_search);

        et_search.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On Enter, the field's text becomes the stored keyword so later page pulls reuse
                // it, and paging restarts at page 1 with the old rows cleared.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    keywork = et_search.getText().toString();
                    page = 1;
                    pullToRefresh.setMode(Mode.BOTH);
                    teamList.clear();
                    getMyTeam(keywork);
                    popupWindow.dismiss();

                }
                // Returning false leaves the key event unconsumed, so the text field still
                // receives it.
                return false;
            }
        });
        // The last argument makes the popup focusable, so its text field can take keyboard input.
        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // 获取Touch事件
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false; // 这里如果返回true的话，touch事件将被拦截。
            }
        });
        // 设置好参数之后再show
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.showAsDropDown(parent, 0, 0);// 显示位置
    }

    /**
     * 获取、搜索成员
     */
    private void getMyTeam(String likeValue) {
        // The dialog is shown only for loads not started by a pull gesture, which already shows
        // its own indicator.
        if (!pullToRefresh.isRefreshing()) {
            LoadingDialog.openDialog(mContext);
        }

        OkHttpClientManager.postAsyn("http://service.planner.example/app/account/myTeamList", new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                // A failed pull-up gives back its page increment, so the next pull asks for the
                // same page.
                if (page > 1)
                    page--;
                pullToRefresh.onRefreshComplete();
                LoadingDialog.closeDialog();
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.closeDialog();
                pullToRefresh.onRefreshComplete();

                try {
                    // Any missing key, whether the totals, the result array or a row field, throws
                    // JSONException, which is logged and ends handling of this response.
                    JSONObject jObj_result = new JSONObject(response);
                    JSONArray jArray = jObj_result.getJSONArray("result");

                    // The totals come with every page response and are overwritten each time.
                    tv_Member_num.setText(jObj_result.getString("allBroker"));
                    tv_Money_count.setText(jObj_result.getString("allMoney"));

                    // An empty page after the first means the end of the list: a toast is shown
                    // and pull-up is disabled.
                    if (jArray.length() == 0 && page > 1) {
                        Toast.makeText(mContext, "没有更多了", Toast.LENGTH_SHORT).show();
                        pullToRefresh.setMode(Mode.PULL_FROM_START);
                    } else {

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObj = (JSONObject) jArray.opt(i);
                            // 姓名
                            String name = jsonObj.getString("name");
                            // 头像
                            String headPic = jsonObj.getString("headPic");
                            // 电话
                            String phone = jsonObj.getString("phone");
                            // 地址
                            String address = jsonObj.getString("address");
                            // 用户Id
                            String id = jsonObj.getString("brokerId");

                            // Each row's brokerId is stored as the member's id.
                            Investor member = new Investor();
                            member.setId(id);
                            member.setName(name);
                            member.setAddress(address);
                            member.setHeadPic(headPic);
                            member.setPhone(phone);
                            teamList.add(member);
                        }

                    }

                    // Hands the list to the adapter after every parsed response, including one
                    // that added no rows.
                    adapter.setTeamList(teamList);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Param("brokerId", MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getBrokerId())), new Param(
                "teamCode", inviteCode), new Param("likeValue", likeValue), new Param("pageNumber", String.valueOf(page)), new Param(
                "pageSize", "10"));
    }
}
