package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The products tab: online/offline lists, paging; an empty later page says so. */
public class ProductsTest extends AppTest {

	@Test
	public void productsTab() {
		MainActivity main = login();
		click(main, R.id.iv_chanpin);
		waitFor(main.product_f::isVisible);
		View lv = main.product_f.getView().findViewById(R.id.pull_lv);
		waitFor(() -> rows(lv) != null && rows(lv).getCount() == 20);
		android.widget.ListAdapter shown = rows(lv);
		pull(lv, true);
		waitFor(() -> rows(lv).getCount() == 24);
		assertSame(shown, rows(lv)); // the next page goes below the rows shown, not into a new list from the top
		click(main, R.id.rb_offline);
		waitFor(() -> rows(lv).getCount() == 8);
		assertEquals("实物商品13", text(rows(lv).getView(0, null, null), R.id.tv_name));
		assertEquals("PPP项目13", text(rows(lv).getView(4, null, null), R.id.tv_name));
		pull(lv, true);
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(8, rows(lv).getCount());
		pullDownOnServerError(lv);
	}
}
