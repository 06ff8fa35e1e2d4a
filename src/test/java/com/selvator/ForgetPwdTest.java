/*
 * Registers a fresh stub account and resets its password from the login screen through the
 * forgot-password screen, using the SMS code the stub server recorded for that phone. It then
 * checks that the stub's password changed and that logging in with the new one starts
 * MainActivity.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;

import com.selvator.activity.ForgetPwd;
import com.selvator.activity.Login;
import com.selvator.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A forgotten password is reset with the SMS code, then the new one logs in. */
public class ForgetPwdTest extends AppTest {

	@Test
	public void forgottenPassword() {
		StubServer.Account a = new StubServer.Account();
		// Builds an 11-digit number starting with 137 from the clock. For example, 123456789 %
		// 90000000 = 33456789, plus 10000000 gives 43456789.
		a.phone = "137" + (10000000 + System.nanoTime() % 90000000);
		a.password = "old12345";
		a.userId = a.brokerId = a.phone;
		server.accounts.put(a.phone, a);

		Login login = start(Login.class);
		click(login, R.id.tv_forget_pwd);
		ForgetPwd fp = openNext();
		type(fp, R.id.et_phone, a.phone);
		click(fp, R.id.bt_getCode);
		waitFor(() -> "请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
		type(fp, R.id.et_code, server.vcodes.get(a.phone));
		type(fp, R.id.et_pwd, "new12345");
		type(fp, R.id.et_confirm_pwd, "new12345");
		click(fp, R.id.bt_log);
		waitFor(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("new12345", a.password);

		login = openNext();
		type(login, R.id.et_phone, a.phone);
		type(login, R.id.et_pwd, "new12345");
		click(login, R.id.bt_log);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void wrongCodeShowsItsToast() {
		ForgetPwd fp = start(ForgetPwd.class);
		type(fp, R.id.et_phone, PHONE);
		// 000000 is entered without a code ever having been requested.
		type(fp, R.id.et_code, "000000");
		click(fp, R.id.bt_log);
		assertEquals("请输入正确的验证码", toast());
	}
}
