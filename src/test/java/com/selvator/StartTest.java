package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvator.activity.Login;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The splash, then MainActivity, which sends a user who is not logged in to Login. */
public class StartTest extends AppTest {

	@Test
	public void splashLeadsToLoginWhenNobodyIsLoggedIn() {
		Robolectric.buildActivity(LaunchAD.class).setup();
		MainActivity main = openNext();
		assertTrue(main.isFinishing());
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void loggedInUserGetsTheHomeTab() {
		MainActivity main = login();
		assertTrue(main.home_f.isVisible());
	}
}
