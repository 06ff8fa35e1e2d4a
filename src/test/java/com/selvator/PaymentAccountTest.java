/*
 * Drives the account tab's two payment-account entries and checks, through Robolectric shadows,
 * which URL each one loads into the web view of the dialog it opens. Both tests match that URL
 * against the /jzh/page address that the stub server's payAccount builds from the operation, the
 * phone and, for a recharge, the amount.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;

import com.selvator.activity.Recharge;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Open the payment account and recharge from the account tab: the stand-in page in a web view. */
public class PaymentAccountTest extends AppTest {

	/**
	 * Waits until an alert dialog exists, because it appears only after the app's request returns.
	 * The title check makes the test fail on a leftover dialog from an earlier step. The cast
	 * assumes the dialog's custom view is the WebView itself.
	 */
	static String page(String title) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(d).getTitle().toString());
		return shadowOf((WebView) shadowOf(d).getView()).getLastLoadedUrl();
	}

	@Test
	public void openPaymentAccountShowsThePaymentPage() {
		accountTab().findViewById(R.id.tv_reg_jzh).performClick();
		assertTrue(page("开通理财账户").contains("/jzh/page?op=appWebReg&mobilePhone=" + PHONE));
	}

	@Test
	public void rechargeRefusesAnEmptyOrDecimalAmountThenShowsThePaymentPage() {
		accountTab().findViewById(R.id.tv_recharge).performClick();
		Recharge r = openNext();
		click(r, R.id.rl_recharge);
		// All three attempts use this one dialog's amount field and button.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.button_solt).performClick();
		assertEquals("金额不能为空", toast());
		((EditText) d.findViewById(R.id.et_jzh_mobilePhone)).setText("12.5");
		d.findViewById(R.id.button_solt).performClick();
		assertEquals("请输入正确的金额", toast());
		((EditText) d.findViewById(R.id.et_jzh_mobilePhone)).setText("100");
		d.findViewById(R.id.button_solt).performClick();
		// Typing 100 gives payMoney=10000 in the URL, a factor of 100. The stub page labels that
		// amount in 分, and the stub only checks that it parses as a positive long.
		assertTrue(page("账户充值").contains("op=api500002&mobilePhone=" + PHONE + "&payMoney=10000"));
	}
}
