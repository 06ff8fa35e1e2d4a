/*
 * Buys 2000 share coupons with the balance. The first try is refused at 0 balance. The second is
 * accepted after the test credits exactly 2000, which the stub's buyShare deducts and adds as
 * coupons one for one. So the count reads 2000 and the balance returns to 0. The done screen's two
 * buttons lead to BuyVIP and back to MyVouchers.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvator.activity.BuyVIP;
import com.selvator.activity.MyVouchers;
import com.selvator.activity.TopupVouchers;
import com.selvator.activity.TopupVouchers_Accomplish;
import com.selvator.stub.StubServer.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Vouchers: the count, buying share coupons with the balance, the done screen. */
public class VouchersTest extends AppTest {

	@Test
	public void buyVouchersWithBalance() {
		// Zeroed before login, so the first count shown is 0 whatever earlier tests left.
		Account a = server.accounts.get(PHONE);
		a.shareCoupons = 0;
		a.balance = 0;
		login();
		ShadowToast.reset();
		MyVouchers v = start(MyVouchers.class);
		waitFor(() -> text(v, R.id.tv_vouchers_count).equals("0"));
		click(v, R.id.tv_topup);
		TopupVouchers t = openNext();
		assertEquals("开通VIP", text(t, R.id.tv_topup_dredge));
		click(t, R.id.rb_2000);
		click(t, R.id.tv_topup);
		assertEquals("余额不足", toast());
		// Exactly the price is enough, because the stub refuses only when the balance is below
		// payMoney.
		a.balance = 2000;
		ShadowToast.reset();
		click(t, R.id.tv_topup);
		TopupVouchers_Accomplish done = openNext();
		assertEquals("购买成功", toast());
		assertTrue(t.isFinishing());
		assertEquals(0, a.balance);
		click(done, R.id.bt_openVIP);
		assertEquals(BuyVIP.class.getName(), nextStarted().getComponent().getClassName());
		click(done, R.id.bt_vouchers);
		MyVouchers again = openNext();
		waitFor(() -> text(again, R.id.tv_vouchers_count).equals("2000"));
	}
}
