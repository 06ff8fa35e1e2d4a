/*
 * Reaches the settings screen from the Me tab of a logged-in MainActivity, then drives the
 * password change and the logout. The stub server starts once per JVM, so changePassword changes
 * an in-memory account that later tests log in to with PASSWORD. That is why it restores the
 * password in a finally block.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.selvator.activity.Login;
import com.selvator.activity.SettinActivity;
import com.selvator.activity.UpdatePwdActivity;
import com.selvator.stub.StubServer.Account;
import com.selvator.utils.MyUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: change the password (code + checks), switch account, log out. */
public class SettingsTest extends AppTest {

	/** Logs in and opens the settings from the Me tab, as a user does. */
	static SettinActivity settings() {
		MainActivity main = login();
		click(main, R.id.iv_my);
		// The setting icon belongs to the Me tab's layout, so it is looked up only after that tab
		// has shown it.
		waitFor(() -> main.findViewById(R.id.iv_setting) != null);
		click(main, R.id.iv_setting);
		// Clears the toasts left by login, so the first toast() in each test belongs to its own
		// action.
		ShadowToast.reset();
		return openNext();
	}

	@Test
	public void changePassword() {
		click(settings(), R.id.rl_setting_update_pwd);
		UpdatePwdActivity u = openNext();
		type(u, R.id.et_update_pwd_phone, PHONE);
		click(u, R.id.huoquyanzhengma_btn);
		assertEquals("请注意查收短信", toast());
		type(u, R.id.et_update_pwd_identify, server.vcodes.get(PHONE));
		type(u, R.id.et_update_input_old_pwd, PASSWORD);
		// abc123 has six characters, short of 8 to 20, so the first submit must be refused with
		// that toast. The second submit reuses the same code, and the stub's vcodeOk accepts each
		// code only once.
		type(u, R.id.et_update_pwd_input_pwd, "abc123");
		type(u, R.id.et_update_pwd_again, "abc123");
		click(u, R.id.btn_update_phone_submit);
		assertEquals("请输入8-20位字母与数字组合", toast());
		type(u, R.id.et_update_pwd_input_pwd, "abc12345");
		type(u, R.id.et_update_pwd_again, "abc12345");
		// Taken before the submit so the finally block can restore the password even if the wait
		// or an assert fails.
		Account a = server.accounts.get(PHONE);
		try {
			click(u, R.id.btn_update_phone_submit);
			waitFor(u::isFinishing);
			assertEquals("修改密码成功", toast());
			assertEquals("abc12345", a.password);
		} finally {
			// Puts the seed password back on the shared account, so later logins with PASSWORD
			// still succeed.
			a.password = PASSWORD;
		}
	}

	@Test
	public void logOut() {
		SettinActivity s = settings();
		click(s, R.id.btn_setting_logout);
		// Runs the work posted to the main looper, so the confirmation dialog exists before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出当前帐号？", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(MyUtils.getLoginState(s));
		assertTrue(s.isFinishing());
	}
}
