/*
 * Opens My collections from the Me tab after login and checks the list against the seeded
 * products. Tapping a physical product's row must open its details with product id 101. A row's
 * delete icon asks for confirmation, and confirming removes that row from the same adapter while
 * the others stay. At the end, a pull up only toasts that there is no more, and a pull down brings
 * the list back to the same row count with both pull directions still enabled.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selvator.activity.MyCollection;
import com.selvator.activity.PhysicalProductDet;
import com.selvator.model.Product;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My collections from the Me tab: list, open details, delete with confirmation; refresh after the end pages again. */
public class CollectionTest extends AppTest {

	/**
	 * Index of the first row with that product name, or -1 when none matches.
	 */
	static int row(ListAdapter a, String name) {
		for (int i = 0; i < a.getCount(); i++)
			if (((Product) a.getItem(i)).getProductName().equals(name))
				return i;
		return -1;
	}

	@Test
	public void myCollectionsOpenDetailsAndDeleteWithConfirmation() {
		MainActivity main = login();
		click(main, R.id.iv_my);
		waitFor(() -> main.findViewById(R.id.rl_mycenter_collection) != null);
		click(main, R.id.rl_mycenter_collection);
		MyCollection my = openNext();
		ViewGroup lv = my.findViewById(R.id.lv_my_collection);
		// rows(lv) is null until the adapter is set, so that is checked before searching.
		waitFor(() -> rows(lv) != null && row(rows(lv), "PPP项目03") >= 0);
		ListAdapter a = rows(lv);
		a.getView(row(a, "实物商品01"), null, lv).performClick();
		Intent next = nextStarted();
		assertEquals(PhysicalProductDet.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("productId"));

		a.getView(row(a, "PPP项目03"), null, lv).findViewById(R.id.iv_buy).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除该收藏?", shadowOf(d).getMessage());
		ShadowToast.reset();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("删除收藏成功", toast());
		// The adapter a was taken before deleting, so the row must be gone from that same adapter.
		assertEquals(-1, row(a, "PPP项目03"));
		assertFalse(row(a, "实物商品01") < 0);

		int n = rows(lv).getCount();
		ShadowToast.reset();
		pull(lv, true);
		assertEquals("没有更多了", toast());
		pull(lv, false);
		// n is the count after the delete, so the refresh must not bring the deleted row back.
		waitFor(() -> rows(lv).getCount() == n);
		assertEquals(PullToRefreshBase.Mode.BOTH, ((PullToRefreshBase<?>) lv).getMode());
	}
}
