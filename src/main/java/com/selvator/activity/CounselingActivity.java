/*
 * Shows a paged conversation between the current user and the counterpart whose id and name come
 * from the intent. Messages are fetched ten per page from an inbox endpoint. Pulling down requests
 * the next page and prepends it above what is shown. Sending posts the text and, on success,
 * reloads from page 1 and scrolls to the newest row. The fields page, lv_refresh, isToBottom and
 * mList carry state between the click handlers, the pull listener and the network callbacks.
 */
package com.selvator.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvator.BaseExitActivity;
import com.selvator.R;
import com.selvator.adapter.CounselAdapter;
import com.selvator.model.ChatEntity;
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

public class CounselingActivity extends BaseExitActivity implements
		View.OnClickListener {

	private ImageView iv_Counseling_back;
	private TextView tv_Counseling_clear, tv_title;
	private EditText et_input;
	private Button bt_send;
	private Context mContext = this;
	CounselAdapter adapter;
	ListView listView;
	PullToRefreshListView pull_lv;
	/**
	 * Each fetched page is inserted at index 0, so higher page numbers appear above earlier ones.
	 */
	List<ChatEntity> mList;
	String customerId, customerName;
	/**
	 * 1-based page number sent as pageNumber. It is raised before a pull request and lowered back
	 * when that request fails, but never below 1.
	 */
	int page = 1;
	/**
	 * isToBottom makes the next InBox response scroll to the last row. lv_refresh tells InBox that
	 * the pull spinner is already visible, so no loading dialog is opened.
	 */
	boolean isToBottom = false,lv_refresh=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.counseling);
		Intent intent = getIntent();
		customerId = intent.getStringExtra("customerId");
		customerName = intent.getStringExtra("customerName");
		mList = new ArrayList<>();
		adapter = new CounselAdapter(mContext);
		initView();
		InBox();
	}

	private void initView() {
		pull_lv = (PullToRefreshListView) findViewById(R.id.pull_lv);
		listView = pull_lv.getRefreshableView();
		iv_Counseling_back = (ImageView) findViewById(R.id.iv_Counseling_back);
		tv_Counseling_clear = (TextView) findViewById(R.id.tv_Counseling_clear);
		et_input = (EditText) findViewById(R.id.et_input);
		bt_send = (Button) findViewById(R.id.bt_send);
		tv_title = (TextView) findViewById(R.id.topbar_center_tv);

		iv_Counseling_back.setOnClickListener(this);
		tv_Counseling_clear.setOnClickListener(this);
		bt_send.setOnClickListener(this);
		tv_title.setText("与理财师" + customerName + "对话");

		// Only pulling from the top is enabled, and each pull asks for the next page.
		pull_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pull_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				lv_refresh = true;
				InBox();
			}
		});

		pull_lv.setAdapter(adapter);
		pull_lv.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载");
		pull_lv.getLoadingLayoutProxy(true, false).setPullLabel("下拉加载历史记录");
		pull_lv.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始加载");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_Counseling_back:
			finish();
			break;
		case R.id.tv_Counseling_clear:
			et_input.setText("");
			break;
		case R.id.bt_send:
			isToBottom = true;
			sendMessage(et_input.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the sender's transformed user id, the counterpart id and the text as typed, including
	 * empty text. Status "0" counts as success; any other status shows a failure toast. If the
	 * send fails, isToBottom stays set until the next InBox response.
	 */
	private void sendMessage(final String content) {
		LoadingDialog.openDialog(mContext);
		String url = "http://api.sharecard.example/app/message/messageBox";
		OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				LoadingDialog.closeDialog();
			}
			@Override
			public void onResponse(String response) {
				LoadingDialog.closeDialog();
				try {
					JSONObject result = new JSONObject(response);
					String status = result.getString("status");
					if("0".equals(status)){
						et_input.setText("");
						Toast.makeText(mContext, "发送消息成功", Toast.LENGTH_SHORT).show();
						// The list is emptied before reloading page 1 so the fresh page is not
						// stacked onto the messages already shown.
						mList.clear();
						page = 1;
						InBox();
					}else{
						Toast.makeText(mContext, "发送消息失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(mContext, "访问出错", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}, new OkHttpClientManager.Param("sendUserId", MyUtils.DesString(MyUtils
				.get_currentUserInfo(mContext).getUserId())), 
				new OkHttpClientManager.Param("acceptUserId", customerId),
				new OkHttpClientManager.Param("content",content));
	}

	/**
	 * Opens the loading dialog only for loads that were not started by a pull gesture, and clears
	 * the pull flag as it checks it.
	 */
	private void InBox() {
		if(lv_refresh)
			lv_refresh = false;
		else
			LoadingDialog.openDialog(mContext);
		
		String url = "http://api.sharecard.example/app/message/messageInBox";
		OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				// Rolling back the page lets the next pull retry the same page number. This guard
				// keeps page at 1 or above.
				if (page > 1)
					page--;
				LoadingDialog.closeDialog();
				// Both callbacks stop the pull spinner, whether or not a pull started this
				// request.
				pull_lv.onRefreshComplete();
			}
			@Override
			public void onResponse(String response) {
				LoadingDialog.closeDialog();
				pull_lv.onRefreshComplete();
				try {
					JSONObject result = new JSONObject(response);
					String status = result.getString("status");
					if("0".equals(status)){
						// The page is built in a temporary list first so its internal order is
						// kept. For example, a list of [c, d] plus a fetched page [a, b] becomes
						// [a, b, c, d].
						List<ChatEntity> ceList = new ArrayList<ChatEntity>();
						JSONArray Message = result.getJSONArray("Message");
						for(int i = 0 ; i < Message.length() ; i++){
							JSONObject json = Message.getJSONObject(i);
							// A message missing any of these keys throws JSONException, which
							// drops the whole page and shows the error toast.
							String id = json.getString("id");
							String acceptDate = json.getString("acceptDate");
							String content    = json.getString("content");
							String headPic    = json.getString("headPic");
							String sendUserId = json.getString("sendUserId");
							int item_type ;
							// Rows sent by the other party get type 0, and the user's own rows get
							// type 1. The check compares the transformed own id against
							// sendUserId.
							if(!MyUtils.DesString(MyUtils.get_currentUserInfo(mContext).getUserId()).equals(sendUserId)){
								item_type = 0;
							}else
								item_type = 1;
							ChatEntity ce = new ChatEntity(id, acceptDate, content, headPic, item_type);
							ceList.add(ce);
						}
						mList.addAll(0, ceList);
						adapter.setmData(mList);
					}else{
						if (page > 1)
							page--;
						Toast.makeText(mContext, "接收消息失败", Toast.LENGTH_SHORT).show();
					}
					
					// Runs after a failed status too, so a send-triggered scroll is consumed by
					// the next parsed response either way.
					if(isToBottom){
						isToBottom = false;
						listView.setSelection(adapter.getCount()-1);
					}
					
				} catch (JSONException e) {
					Toast.makeText(mContext, "访问出错", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}, new OkHttpClientManager.Param("sendUserId", MyUtils.DesString(MyUtils
				.get_currentUserInfo(mContext).getUserId())), 
				new OkHttpClientManager.Param("acceptUserId", customerId),
				new OkHttpClientManager.Param("pageNumber",page+""),
				new OkHttpClientManager.Param("pageSize","10"));
	}
}
