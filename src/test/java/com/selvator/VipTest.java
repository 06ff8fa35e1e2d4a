/*
 * Checks buying and renewing VIP against the stub's /jzh/buyVip rules. Before acting, each test
 * sets fields on the shared in-memory account directly. At its end, each test puts the balance,
 * memberGrade and member dates back to non-VIP values, since later tests reuse the same account.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.selvator.activity.BuyVIP;
import com.selvator.activity.MyVIP;
import com.selvator.activity.VIPPrivilege;
import com.selvator.model.user;
import com.selvator.stub.StubServer;
import com.selvator.utils.MyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Become VIP from the account tab (paid from the balance), MyVIP, VIPPrivilege. */
public class VipTest extends AppTest {

	@Test
	public void buyVipIsRefusedForALowBalanceAndAcceptedWhenCredited() {
		StubServer.Account a = server.accounts.get(PHONE);
		a.balance = 0;
		// Zero balance and grade 0 make the account tab offer BuyVIP. They also make the stub
		// refuse the first purchase with status 2, its low-balance answer.
		a.memberGrade = "0";
		accountTab().findViewById(R.id.tv_buyVIP).performClick();
		BuyVIP buy = openNext();
		assertEquals("开通VIP", text(buy, R.id.tv_title));
		click(buy, R.id.tv_privilege);
		assertEquals(VIPPrivilege.class.getName(), nextStarted().getComponent().getClassName());
		ShadowToast.reset();
		click(buy, R.id.bt_buy);
		assertEquals("余额不足", toast());

		a.balance = 40000; // test-only credit
		ShadowToast.reset();
		click(buy, R.id.bt_buy);
		assertEquals("开通成功", toast());
		assertTrue(buy.isFinishing());
		// The stub deducts the price from the balance, so 40000 before and 4000 after mean the app
		// paid 36000 for the year.
		assertEquals(4000, a.balance);
		user u = MyUtils.get_currentUserInfo(buy);
		assertEquals("1", MyUtils.DesString(u.getMemberGrade()));
		// The stub sets the start date to today for a new member and the end date one year later.
		// The app's stored user info is read through MyUtils.DesString before it is compared with
		// the stub's fields.
		assertEquals(a.memberStartTime, MyUtils.DesString(u.getMemberStartTime()));
		assertEquals(a.memberEndTime, MyUtils.DesString(u.getMemberEndTime()));
		a.balance = 0;
		a.memberGrade = "0";
		a.memberStartTime = a.memberEndTime = "";
	}

	@Test
	public void myVipShowsTheEndDateRemindsAndRenews() {
		StubServer.Account a = server.accounts.get(PHONE);
		a.memberGrade = "1";
		a.memberStartTime = "2016-01-01";
		// 15 × 86400000 ms is 15 days ahead. The date is formatted yyyy-MM-dd, as the stub stores
		// it, so MyVIP should show 15 days left.
		a.memberEndTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 15 * 86400000L));
		TextView vip = accountTab().findViewById(R.id.tv_buyVIP);
		// With grade 1, the same account-tab entry reads 我的VIP and opens MyVIP instead of BuyVIP.
		assertEquals("我的VIP", vip.getText().toString());
		vip.performClick();
		MyVIP my = openNext();
		assertEquals(a.memberEndTime, text(my, R.id.tv_endDate));
		assertEquals("（15天后到期）", text(my, R.id.tv_remind));
		// MyVIP also opens a reminder dialog for the near end date, and its renew button leads to
		// the renewal screen.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您的VIP服务15天后到期", text(d.getWindow().getDecorView(), R.id.tv_endRemind));
		d.findViewById(R.id.tv_renew).performClick();
		assertEquals("VIP续费", text(openNext(), R.id.tv_title));
		a.memberGrade = "0";
		a.memberStartTime = a.memberEndTime = "";
	}
}
