/*
 * Walks the customer list screen against the stub's 13 customers. It checks the totals, two pages
 * of 10 and 3, the no-more toast, and a refresh that re-enables both pull directions. It then
 * searches, which restarts paging, opens chat from a row's message icon, and goes from the
 * customer to the transaction records, whose count must not grow after leaving and coming back.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvator.activity.CounselingActivity;
import com.selvator.activity.MyCustomer;
import com.selvator.activity.MyCustomerActivity;
import com.selvator.activity.TransactionRecord;
import com.selvator.model.Transaction;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My customers: totals, paging (again after its end and a refresh), search and its next page, customer → transaction records (once on return); message icon → chat. */
public class MyCustomersTest extends AppTest {

	@Test
	public void myCustomersPagingSearchAndCustomer() {
		login();
		MyCustomerActivity a = start(MyCustomerActivity.class);
		PullToRefreshListView p = a.findViewById(R.id.lv_my_collection);
		// The first page holds 10 of 13 customers; the next pull up adds the last 3.
		waitFor(() -> rows(p).getCount() == 10);
		assertEquals("13", text(a, R.id.tv_Member_num));
		assertEquals("1940000", text(a, R.id.tv_Money_count));
		pull(p, true);
		waitFor(() -> rows(p).getCount() == 13);
		ShadowToast.reset();
		pull(p, true);
		// A third pull finds nothing left and only shows the no-more toast.
		assertEquals("没有更多了", toast());
		pull(p, false);
		waitFor(() -> rows(p).getCount() == 10);
		// Mode BOTH after the refresh shows that pull up is enabled again after the end was
		// reached.
		assertEquals(PullToRefreshBase.Mode.BOTH, p.getMode());

		search(a, "芳");
		// The search starts again from page 1 with three matches, all on one page.
		waitFor(() -> rows(p).getCount() == 3);
		ShadowToast.reset();
		pull(p, true);
		assertEquals("没有更多了", toast());
		assertEquals(3, rows(p).getCount());

		search(a, "李芳");
		waitFor(() -> rows(p).getCount() == 1);
		View row = rows(p).getView(0, null, (ListView) p.getRefreshableView());
		assertEquals("李芳", text(row, R.id.c_name));

		row.findViewById(R.id.im_message_dete_conunselor).performClick();
		Intent chat = nextStarted();
		assertEquals(CounselingActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries this customer's id from the stub data.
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
		leaveAndReturn(t);
		// Returning to the records must not append a second load, so the count stays 2.
		assertEquals(2, rows(records).getCount());
	}
}
