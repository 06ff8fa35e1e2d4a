package com.selvator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvator.activity.Login;
import com.selvator.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
}
