/*
 * Drives the update check that follows login. Raising the stub server's version makes a dialog
 * appear, and confirming it must download a non-empty file and start an install intent for it.
 * With the version unchanged, no dialog may appear within one second.
 */
package com.selvator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app update: a newer server version → dialog → download → installer. */
public class AppUpdateTest extends AppTest {

	@Test
	public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
		server.app.put("version", "2");
		try {
			login();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("检测到新版本1.0，是否立即更新？", shadowOf(d).getMessage());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Intent install = nextStarted();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(new File(install.getData().getPath()).length() > 0);
		} finally {
			// Restored in finally so later tests on the shared server see version 1 again.
			server.app.put("version", "1");
		}
	}

	@Test
	public void sameVersionIsNotOffered() {
		login();
		long end = System.currentTimeMillis() + 1000;
		// The condition only turns true once the second has passed, so the looper keeps idling
		// long enough for a dialog to show.
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
