/*
 * Covers the login screen and the stored user. A good login shows its toast, sets the login state
 * and shows the home tab. Each bad input gives its own toast and starts nothing. The local user
 * row keeps phone and password only in encrypted form, which MyUtils decrypts, updates and
 * deletes.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;

import com.selvator.activity.Login;
import com.selvator.db.DBHelper;
import com.selvator.model.user;
import com.selvator.utils.MyUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Log in; the stored user and the login state. */
public class LoginTest extends AppTest {

	@Test
	public void logIn() {
		MainActivity main = login();
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(MyUtils.getLoginState(main));
		assertTrue(main.home_f.isVisible());
	}

	@Test
	public void mistakesShowTheirToasts() {
		Login login = start(Login.class);
		click(login, R.id.bt_log);
		assertEquals("手机号不能为空，并且为11位", toast());
		// Seven digits fail the same check as an empty field.
		type(login, R.id.et_phone, "1380000");
		click(login, R.id.bt_log);
		assertEquals("手机号不能为空，并且为11位", toast());
		type(login, R.id.et_phone, PHONE);
		click(login, R.id.bt_log);
		assertEquals("密码不能为空", toast());
		type(login, R.id.et_pwd, "wrong1");
		click(login, R.id.bt_log);
		// The wrong-password toast comes only after the login request answers, so it is waited
		// for.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(MyUtils.getLoginState(login));
	}

	@Test
	public void storedUserIsEncryptedUpdatedAndDeleted() {
		MainActivity main = login();
		// Reads the raw columns straight from SQLite to show that neither value is stored as
		// typed.
		Cursor c = new DBHelper(main).getReadableDatabase().rawQuery("select phone, password from user", null);
		assertTrue(c.moveToFirst());
		assertNotEquals(PHONE, c.getString(0));
		assertNotEquals(PASSWORD, c.getString(1));
		c.close();
		user u = MyUtils.get_currentUserInfo(main);
		assertEquals(PHONE, MyUtils.DesString(u.getPhone()));
		assertEquals(PASSWORD, MyUtils.DesString(u.getPassword()));
		assertEquals(server.accounts.get(PHONE).name, MyUtils.DesString(u.getName()));

		ContentValues cv = new ContentValues();
		cv.put("name", MyUtils.EncString("新名字"));
		// The name is encrypted with EncString before the update, because readers decrypt with
		// DesString; the row is selected by userId.
		MyUtils.updateSqlite(main, cv, "userId = ?", new String[] { u.getUserId() });
		assertEquals("新名字", MyUtils.DesString(MyUtils.get_currentUserInfo(main).getName()));

		MyUtils.dell_userinfo(main);
		// After deletion get_currentUserInfo returns null, not an empty user.
		assertNull(MyUtils.get_currentUserInfo(main));
	}
}
