/*
 * Checks the main screen after login. It covers the home list of 20 products and the detail screen
 * each row kind opens, the notice banner, the shortcut buttons and pull refresh. It also covers
 * tab switching from a re-created home fragment, the bottom bar's four tabs, and the back key
 * pressed twice.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.selvator.activity.ForgetPwd;
import com.selvator.activity.MyCustomerActivity;
import com.selvator.activity.PPPDetail;
import com.selvator.activity.PhysicalProductDet;
import com.selvator.fragment.Home_Fragment;

import org.junit.Test;

/** The home tab, the bottom bar and the back-twice exit. */
public class HomeTest extends AppTest {

	@Test
	public void homeTab() {
		MainActivity main = login();
		View lv = main.home_f.getView().findViewById(R.id.pull_lv);
		// rows(lv) can be null until the list has an adapter, so it is checked before the count.
		waitFor(() -> rows(lv) != null && rows(lv).getCount() == 20);
		assertEquals("实物商品01", text(rows(lv).getView(0, null, null), R.id.tv_name));
		// Row 10 is the first PPP row after ten physical products, and it opens a different detail
		// screen from row 0.
		assertEquals("PPP项目01", text(rows(lv).getView(10, null, null), R.id.tv_name));
		rows(lv).getView(0, null, null).performClick();
		Intent next = nextStarted();
		assertEquals(PhysicalProductDet.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("productId"));
		rows(lv).getView(10, null, null).performClick();
		assertEquals(PPPDetail.class.getName(), nextStarted().getComponent().getClassName());

		// The banner may show any of the stub's notices, so its text is matched against all of
		// them.
		waitFor(() -> server.notices.stream().anyMatch(n -> n.path("content").asText().equals(text(main, R.id.tv_notify))));
		click(main, R.id.kehu);
		assertEquals(MyCustomerActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(main, R.id.chanpin);
		waitFor(main.product_f::isVisible);

		// A pull down refreshes the list, which comes back to 20 rows.
		pull(lv, false);
		waitFor(() -> rows(lv).getCount() == 20);
		pullDownOnServerError(lv);
	}

	@Test
	public void homeRestoredBySystemSwitchesTabs() {
		MainActivity main = login();
		Home_Fragment restored = new Home_Fragment(); // as the system recreates it
		// commitNow adds the fragment at once, so its view exists on the next line. Its tab button
		// must still switch main to the account tab.
		main.getFragmentManager().beginTransaction().add(R.id.contain, restored).commitNow();
		restored.getView().findViewById(R.id.yongjin).performClick();
		waitFor(main.account_f::isVisible);
	}

	@Test
	public void bottomBarSwitchesTabs() {
		MainActivity main = login();
		click(main, R.id.iv_chanpin);
		waitFor(main.product_f::isVisible);
		assertFalse(main.home_f.isVisible());
		click(main, R.id.iv_zhangben);
		waitFor(main.account_f::isVisible);
		click(main, R.id.iv_my);
		waitFor(main.myCenter_f::isVisible);
		click(main, R.id.iv_home);
		waitFor(main.home_f::isVisible);
		assertFalse(main.myCenter_f.isVisible());
	}

	@Test
	public void backTwiceExits() {
		MainActivity main = login();
		ForgetPwd other = start(ForgetPwd.class);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出应用", toast());
		// The first back press only shows the warning and leaves main running.
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second press finishes the other open activity as well as main.
		waitFor(other::isFinishing);
		assertTrue(main.isFinishing());
	}
}
