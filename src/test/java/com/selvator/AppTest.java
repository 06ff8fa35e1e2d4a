package com.selvator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvator.activity.Login;
import com.selvator.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Base of the job tests: the stub server with both settings, and the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "123456";

	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubSetting.start();
	}

	/** Idles the main looper until the condition holds (the server's answer has arrived), at most 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for a toast and returns its text. */
	protected static String toast() {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the next activity the app starts and returns its intent. */
	protected static Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the next activity the app opens, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T openNext() {
		Intent intent = nextStarted();
		try {
			return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Logs in as the seeded broker from Login, as a user does, and returns the home screen. */
	protected static MainActivity login() {
		Login login = start(Login.class);
		type(login, R.id.et_phone, PHONE);
		type(login, R.id.et_pwd, PASSWORD);
		click(login, R.id.bt_log);
		return openNext();
	}

	/** Pulls the list down (refresh) or up (next page), as a user's drag would end. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected static void pull(View lv, boolean up) {
		try {
			java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(lv);
			if (up) {
				l.onPullUpToRefresh((PullToRefreshBase) lv);
			} else {
				l.onPullDownToRefresh((PullToRefreshBase) lv);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Pulls the list down while the server answers each request with an error; waits until it stops refreshing. */
	protected static void pullDownOnServerError(View lv) {
		String base = System.getProperty("selvator.server");
		System.setProperty("selvator.server", base + "/down");
		try {
			((PullToRefreshBase<?>) lv).setRefreshing(false);
			pull(lv, false);
			waitFor(() -> !((PullToRefreshBase<?>) lv).isRefreshing());
		} finally {
			System.setProperty("selvator.server", base);
		}
	}

	/** Leaves the screen for another and comes back, as the system runs it; waits for what it loads on return. */
	protected static void leaveAndReturn(Activity a) {
		Instrumentation i = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		i.callActivityOnPause(a);
		i.callActivityOnStop(a);
		i.callActivityOnRestart(a);
		i.callActivityOnStart(a);
		i.callActivityOnResume(a);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the search popup and enters the word. */
	protected static void search(Activity a, String word) {
		click(a, R.id.iv_secher);
		EditText search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.et_search);
		search.setText(word);
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** The list's own adapter (without the pull header and footer); null before the rows arrive. */
	protected static android.widget.ListAdapter rows(View list) {
		android.widget.ListAdapter a = ((PullToRefreshListView) list).getRefreshableView().getAdapter();
		return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Logs in and opens the account tab; returns its view. */
	protected static View accountTab() {
		MainActivity main = login();
		click(main, R.id.iv_zhangben);
		waitFor(() -> main.account_f.getView() != null);
		return main.account_f.getView();
	}

	/** The media scanner the system asks about a camera's file:// output: it answers with the same file. */
	protected static void mediaScanner() {
		android.content.ContentProvider media = new android.content.ContentProvider() {
			public boolean onCreate() { return true; }
			public android.os.Bundle call(String method, String arg, android.os.Bundle in) {
				android.os.Bundle out = new android.os.Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
				return out;
			}
			public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(android.net.Uri u) { return null; }
			public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
			public int delete(android.net.Uri u, String s, String[] a) { return 0; }
			public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
		};
		android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
		info.authority = android.provider.MediaStore.AUTHORITY;
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(info.authority, media);
	}
}
