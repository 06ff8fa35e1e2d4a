/*
 * Shows a paged, pull-to-refresh list that mixes two kinds of product fetched from two endpoints
 * in sequence. getList requests the physical-product page, and each of its callbacks then starts
 * getPPPList with the same pageNum and tradeType, so every load makes two requests, one after the
 * other. Both responses append to the shared list, and the adapter is created or notified only
 * after the PPP response. The radio buttons switch tradeType and restart paging, pull-down reloads
 * page 1 and pull-up loads the next page, while completedRequests decides when the refresh
 * indicator stops.
 */
package com.selvator.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.selvator.R;
import com.selvator.adapter.ProductAdapter;
import com.selvator.model.BaseItem;
import com.selvator.model.PPP_Product;
import com.selvator.model.PhysicalProduct;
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

public class product_fragment extends Fragment {
	PullToRefreshListView pull_lv;
	RadioButton rb_online;
	RadioButton rb_offline;
	List<BaseItem> list;
	/**
	 * A 1-based page index sent with both requests; it is reset to 1 whenever the list is cleared
	 * and is raised only by pull-up.
	 */
	int pageNum = 1;
	/**
	 * "0" while rb_online is checked and "1" while rb_offline is checked; it is sent unchanged to
	 * both endpoints.
	 */
	String tradeType ="0";
	// counts finished requests of the physical and PPP lists
	int completedRequests=0;
	/**
	 * Indicator views for the two radio buttons; onCheck keeps exactly one of them visible.
	 */
	View view1,view2;
	/**
	 * Created on the first successful PPP parse and reused after that, because the list it wraps
	 * is only cleared and appended to, never replaced.
	 */
	ProductAdapter pa;

	private CompoundButton.OnCheckedChangeListener onCheck = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Only the newly checked button acts; unchecking the other button below fires this
			// listener again with isChecked false, which does nothing.
			if (isChecked) {
				switch (buttonView.getId()) {
				// Clears the list and goes back to page 1 before reloading, so items of the other
				// trade type do not remain.
				case R.id.rb_online:
					pageNum=1;
					list.clear();
					rb_offline.setChecked(false);
					tradeType="0";
					view1.setVisibility(View.VISIBLE);
					view2.setVisibility(View.GONE);
					getList();
					break;
				case R.id.rb_offline:
					pageNum=1;
					list.clear();
					rb_online.setChecked(false);
					tradeType="1";
					view1.setVisibility(View.GONE);
					view2.setVisibility(View.VISIBLE);
					getList();
					break;
				}
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment1_layout, container,
				false);
		initView(view);
		// The first load uses the defaults, page 1 and tradeType "0".
		getList();
		return view;
	}

	void initView(View view) {
		pull_lv = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
		rb_online = (RadioButton) view.findViewById(R.id.rb_online);
		rb_offline = (RadioButton) view.findViewById(R.id.rb_offline);
		view1 = view.findViewById(R.id.view1);
		view2 = view.findViewById(R.id.view2);
		list = new ArrayList<BaseItem>();
		// BOTH enables both gestures: pull-down clears and reloads from page 1, and pull-up
		// appends the next page.
		pull_lv.setMode(PullToRefreshBase.Mode.BOTH);
		pull_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				list.clear();
				pageNum=1;
				getList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The list is not cleared here, so, for example, pageNum goes from 1 to 2 and page
				// 2's items follow page 1's.
				pageNum++;
				getList();
			}
		});
		LoadingDialog.refresh(pull_lv);
		rb_online.setOnCheckedChangeListener(onCheck);
		rb_offline.setOnCheckedChangeListener(onCheck);
	}

	private void getList() {
		// During a pull gesture the list shows its own indicator, so the modal dialog opens only
		// for loads started in other ways, such as the first load or a radio switch.
		if(!pull_lv.isRefreshing())LoadingDialog.openDialog(getActivity());
		OkHttpClientManager
				.postAsyn(
						"http://service.example/app/physicalProduct/list",
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								LoadingDialog.closeDialog();
								// An error still counts as one finished request and still starts
								// the PPP request, so the second half runs even when this one
								// fails.
								completedRequests++;
								getPPPList();
								e.printStackTrace();
							}

							@Override
							public void onResponse(String response) {
								LoadingDialog.closeDialog();
								completedRequests++;
								// getPPPList is started only from these callbacks, so the count is
								// normally 1 here and the PPP callback is the one that reaches 2
								// and stops the indicator.
								if(completedRequests==2){
									completedRequests=0;
									pull_lv.onRefreshComplete();
								}
								// Starts the PPP request before parsing, so it runs even when this
								// response fails to parse.
								getPPPList();
								try {
									JSONObject jsonObj = new JSONObject(
											response);
									JSONArray jsonArray = jsonObj
											.getJSONArray("physicalList");
									// An empty page shows a short toast and adds nothing, and
									// pageNum is not rolled back.
									if(jsonArray.length()==0){
										Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
									}
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject json = jsonArray
												.getJSONObject(i);
										String id = json.getString("id");
										String categoryCode = json
												.getString("categoryCode");
										String productName = json
												.getString("productName");
										String productPrice = json
												.getString("productPrice");
										String productIntroduction = json
												.getString("productIntroduction");
										String indexImage = json
												.getString("indexImage");
										// The first argument is 0 here and 1 for PPP items; items
										// added here stay hidden until the PPP callback calls
										// notifyDataSetChanged.
										PhysicalProduct pp = new PhysicalProduct(
												0, id, productName,
												productPrice, indexImage,
												categoryCode,
												productIntroduction,
												indexImage);
										list.add(pp);
									}

								} catch (JSONException e) {
									Toast.makeText(getActivity(), "获取列表出错",
											Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}

							}
						},
						new OkHttpClientManager.Param("pageNum", pageNum + ""),
						new OkHttpClientManager.Param("tradeType", tradeType));
	}

	private void getPPPList() {
		// Unlike getList, this always opens the dialog, even during a pull gesture.
		LoadingDialog.openDialog(getActivity());
		OkHttpClientManager
				.postAsyn(
						"http://service.example/app/ppp/list",
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								LoadingDialog.closeDialog();
								// A failure resets the counter and stops the pull indicator at
								// once rather than waiting for a second count.
								completedRequests=0;
								pull_lv.onRefreshComplete();
								e.printStackTrace();
							}

							@Override
							public void onResponse(String response) {
								LoadingDialog.closeDialog();
								completedRequests++;
								if(completedRequests==2){
									completedRequests=0;
									pull_lv.onRefreshComplete();
								}
								try {
									JSONObject jsonObj = new JSONObject(
											response);
									JSONArray jsonArray = jsonObj
											.getJSONArray("pppList");
									if(jsonArray.length()==0){
										Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
									}
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject json = jsonArray
												.getJSONObject(i);
										String id = json.getString("id");
										String productName = json
												.getString("productName");
										String startMoney = json
												.getString("startMoney");
										String expectedRate = json
												.getString("expectedRate");
										String investmentDeadline = json
												.getString("investmentDeadline");
										String categoryCode = json
												.getString("categoryCode");
										// Fields this endpoint does not return are passed as null.
										PPP_Product ppp_Product = new PPP_Product(
												1, id, productName, null,
												startMoney, expectedRate,
												null, null, investmentDeadline,
												null, categoryCode);
										list.add(ppp_Product);
									}
									// The adapter is bound on the first successful PPP parse, so
									// until then neither kind of item is visible.
									if (pa == null) {
										pa = new ProductAdapter(
												getActivity(), list);
										pull_lv.setAdapter(pa);
									}
									// One notify covers both the physical items appended earlier
									// and the PPP items just added.
									pa.notifyDataSetChanged();
								} catch (JSONException e) {
									Toast.makeText(getActivity(), "获取列表出错",
											Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}

							}
						},
						new OkHttpClientManager.Param("pageNum", pageNum + ""),
						new OkHttpClientManager.Param("tradeType", tradeType));
	}

}
