/*
 * Walks the registration screen reached from Login against the stub server. It covers a full
 * sign-up that uses the SMS code the stub stored, a password that fails the 8 to 20 character
 * rule, and the agreement link. fromLogin is the shared entry point for all three tests.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.selvator.activity.Agreement;
import com.selvator.activity.BuyVIP;
import com.selvator.activity.Login;
import com.selvator.activity.Register;
import com.selvator.utils.MyUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Register from Login, then the 3-2-1 dialog leads home. */
public class RegisterTest extends AppTest {

	static Register fromLogin() {
		Login login = start(Login.class);
		click(login, R.id.tv_no_account);
		return openNext();
	}

	@Test
	public void register() {
		Register reg = fromLogin();
		// Builds 139 plus an 8-digit suffix, so repeated runs in one JVM rarely pick a phone the
		// stub already registered, which it would refuse. For example, nanoTime % 90000000 = 5
		// gives 13910000005.
		String phone = "139" + (10000000 + System.nanoTime() % 90000000);
		type(reg, R.id.et_phone, phone);
		click(reg, R.id.bt_getCode);
		waitFor(() -> "请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
		// The stub's getVcode stores the code by phone, so the test reads it from server.vcodes
		// instead of an SMS. The stub's register accepts each code once.
		type(reg, R.id.et_code, server.vcodes.get(phone));
		type(reg, R.id.et_name, "李四");
		type(reg, R.id.et_pwd, "abcd1234");
		type(reg, R.id.et_confirm_pwd, "abcd1234");
		type(reg, R.id.et_idCard, "110101199001011234");
		((CheckBox) reg.findViewById(R.id.ck_1)).setChecked(true);
		click(reg, R.id.bt_commit);
		waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("李四", server.accounts.get(phone).name);
		// No login() call comes first, so the logged-in state can only have been set by the
		// registration flow.
		assertTrue(MyUtils.getLoginState(reg));
		// a new user is memberGrade "0": the home VIP icon offers to buy VIP
		assertEquals("0", MyUtils.DesString(MyUtils.get_currentUserInfo(reg).getMemberGrade()));
		MainActivity main = openNext();
		assertTrue(reg.isFinishing());
		main.findViewById(R.id.shoucang).performClick();
		assertEquals(BuyVIP.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void shortPasswordShowsItsToast() {
		Register reg = fromLogin();
		type(reg, R.id.et_phone, "13900000001");
		type(reg, R.id.et_code, "123456");
		type(reg, R.id.et_name, "李四");
		type(reg, R.id.et_pwd, "abc123");
		click(reg, R.id.bt_commit);
		// abc123 has six characters, under the 8 to 20 rule. The toast is read right after the
		// click without waitFor, unlike the success path.
		assertEquals("请输入8-20位字母与数字组合", toast());
	}

	@Test
	public void agreementOpensFromTheLink() {
		Register reg = fromLogin();
		click(reg, R.id.tv_agreement);
		Agreement agreement = openNext();
		click(agreement, R.id.iv_back);
		assertTrue(agreement.isFinishing());
	}
}
