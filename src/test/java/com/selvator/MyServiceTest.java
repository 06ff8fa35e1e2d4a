/*
 * Checks the four status tabs of the service screen against the stub account's orders. It also
 * checks that a row opens the order details with its id and status. Leaving and returning reloads
 * page 1, and after one tab reaches its end, switching tab re-enables paging and closes the
 * loading dialog.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvator.activity.MyServiceActivity;
import com.selvator.activity.OrderDetails;
import com.selvator.model.Service;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My service: the four status tabs list their orders; a row opens the order details; back on the screen, page 1 again; after a tab's end another tab pages again. */
public class MyServiceTest extends AppTest {

	@Test
	public void myServiceTabsListTheirOrdersAndOpenDetails() {
		login();
		MyServiceActivity a = start(MyServiceActivity.class);
		PullToRefreshListView p = a.findViewById(R.id.pull_refresh_list);
		int[] tabs = { R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4 };
		// Each tab's filter as {orderStatus, isValidate}, in the same order as tabs. For example,
		// tab 2 lists status 0 with isValidate 1.
		String[][] status = { { "0", "0" }, { "0", "1" }, { "1", "1" }, { "-1", "-1" } };
		waitFor(() -> rows(p) != null && rows(p).getCount() > 0);
		for (int i = 0; i < tabs.length; i++) {
			click(a, tabs[i]);
			Set<String> ids = new HashSet<>();
			for (ObjectNode o : server.accounts.get(PHONE).orders)
				if (o.path("orderStatus").asText().equals(status[i][0]) && o.path("isValidate").asText().equals(status[i][1]))
					ids.add(o.path("id").asText());
			// A tab shows at most one page of 10, so 14 matches expect 10 rows and 3 matches
			// expect 3.
			int n = Math.min(10, ids.size());
			waitFor(() -> rows(p) != null && rows(p).getCount() == n);
			// Only membership in the set of matching ids is checked, not row order.
			for (int r = 0; r < n; r++)
				assertTrue(ids.contains(((Service) rows(p).getItem(r)).getId()));
		}
		Service first = (Service) rows(p).getItem(0);
		rows(p).getView(0, null, (ListView) p.getRefreshableView()).findViewById(R.id.rl_order).performClick();
		Intent details = nextStarted();
		assertEquals(OrderDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(first.getId(), details.getStringExtra("id"));
		// The loop ended on tab 4, so the first row's order has status -1.
		assertEquals("-1", details.getStringExtra("orderStatus"));

		click(a, R.id.iv_3);
		waitFor(() -> rows(p).getCount() == 10);
		pull(p, true);
		waitFor(() -> rows(p).getCount() == 11);
		leaveAndReturn(a);
		// Back on the screen the list reloads page 1, dropping the 11th row.
		assertEquals(10, rows(p).getCount());

		pull(p, true);
		waitFor(() -> rows(p).getCount() == 11);
		ShadowToast.reset();
		pull(p, true);
		assertEquals("没有更多了", toast());
		click(a, R.id.iv_4);
		// Switching tab after the end restores BOTH, so the new tab can page.
		assertEquals(PullToRefreshBase.Mode.BOTH, p.getMode());
		// The loading dialog shown by the tab switch must close.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
