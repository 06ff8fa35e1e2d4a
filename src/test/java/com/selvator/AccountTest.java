/*
 * Checks the account tab against the stub server's seeded data: the totals first, then the
 * uncollected-commission list and the history list. For each list it reads the first row, pages
 * forward to the end, and pages once more to get the no-more toast. Then a return to the screen or
 * a refresh must bring the list back to its first page of 10 rows. The uncollected list's first
 * row must open order details with that row's id.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvator.activity.OrderDetails;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The account tab's totals, the uncollected and history commission lists (paging again after their end), a row to order details and back. */
public class AccountTest extends AppTest {

	/**
	 * Waits until the list's adapter holds at least one row, then builds the view for row 0.
	 */
	static View row(Activity a) {
		View list = a.findViewById(R.id.pullToRefresh);
		waitFor(() -> rows(list) != null && rows(list).getCount() > 0);
		return rows(list).getView(0, null, (ViewGroup) list);
	}

	@Test
	public void accountTabShowsTotalsAndCommissionListsLeadToOrderDetails() {
		View v = accountTab();
		waitFor(() -> text(v, R.id.tv_total_profit).equals("37700元"));
		assertEquals("21500元", text(v, R.id.tv_uncollect_commition));
		assertEquals(server.accounts.get(PHONE).balance + "元", text(v, R.id.tv_account_remaining));

		v.findViewById(R.id.rl_uncollected_commition).performClick();
		Activity u = openNext();
		View row = row(u);
		assertEquals("PPP项目12", text(row, R.id.tv_productName));
		assertEquals("2700.00元", text(row, R.id.tv_startMoney));
		row.findViewById(R.id.rl_commition_item).performClick();
		Intent next = nextStarted();
		assertEquals(OrderDetails.class.getName(), next.getComponent().getClassName());
		assertEquals("40012", next.getStringExtra("id"));

		View list = u.findViewById(R.id.pullToRefresh);
		pull(list, true);
		// The first page holds 10 rows and the next page brings the total to 14, the end of the
		// list.
		waitFor(() -> rows(list).getCount() == 14);
		// Reset so toast() waits for the toast from this pull and not an earlier one.
		ShadowToast.reset();
		pull(list, true);
		assertEquals("没有更多了", toast());
		leaveAndReturn(u);
		// Coming back reloads the list, so the 14 rows fall back to the first page of 10.
		assertEquals(10, rows(list).getCount());

		v.findViewById(R.id.rl_account_detail).performClick();
		Activity h = openNext();
		assertEquals("PPP项目08", text(row(h), R.id.tv_productName));
		PullToRefreshListView history = h.findViewById(R.id.pullToRefresh);
		pull(history, true);
		// History has 11 rows in all; the pull down below reloads its first 10 and must leave both
		// pull directions enabled.
		waitFor(() -> rows(history).getCount() == 11);
		ShadowToast.reset();
		pull(history, true);
		assertEquals("没有更多了", toast());
		pull(history, false);
		waitFor(() -> rows(history).getCount() == 10);
		assertEquals(PullToRefreshBase.Mode.BOTH, history.getMode());
	}
}
