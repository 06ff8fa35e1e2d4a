package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvator.activity.CounselingActivity;
import com.selvator.activity.MyCustomer;
import com.selvator.activity.MyCustomerActivity;
import com.selvator.activity.TransactionRecord;
import com.selvator.model.Transaction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 16: my customers: totals, paging, search, customer → transaction records; message icon → chat. */
public class MyCustomersTest extends AppTest {

	@Test
	public void myCustomersPagingSearchAndCustomer() {
		login();
		MyCustomerActivity a = start(MyCustomerActivity.class);
		PullToRefreshListView p = a.findViewById(R.id.lv_my_collection);
		waitFor(() -> rows(p).getCount() == 10);
		assertEquals("13", text(a, R.id.tv_Member_num));
		assertEquals("1940000", text(a, R.id.tv_Money_count));
		pull(p, true);
		waitFor(() -> rows(p).getCount() == 13);
		ShadowToast.reset();
		pull(p, true);
		assertEquals("没有更多了", toast());

		click(a, R.id.iv_secher);
		EditText search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.et_search);
		search.setText("李芳");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> rows(p).getCount() == 1);
		View row = rows(p).getView(0, null, (ListView) p.getRefreshableView());
		assertEquals("李芳", text(row, R.id.c_name));

		row.findViewById(R.id.im_message_dete_conunselor).performClick();
		Intent chat = nextStarted();
		assertEquals(CounselingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("30002", chat.getStringExtra("customerId"));

		row.performClick();
		MyCustomer c = openNext();
		waitFor(() -> text(c, R.id.tv_customer_username).equals("李芳"));
		assertEquals("13900000002", text(c, R.id.tv_cutomer_phone));
		click(c, R.id.rl_myinfo_trading_record);
		TransactionRecord t = openNext();
		PullToRefreshListView records = t.findViewById(R.id.pullToRefresh);
		waitFor(() -> rows(records).getCount() == 2);
		assertEquals("PPP项目15", ((Transaction) rows(records).getItem(0)).getTransactionName());
	}
}
