package com.zenroria.newagency;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.zenroria.newagency.tools.SystemTools;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubhost.AppStart;
import stubserver.NewsServer;

/**
 * The stub server for each test, fresh, and the host's steps.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private String proxyPort;

	@Before
	public void startServer() {
		// The port comes from the stub.port system property. Resetting the data for each test
		// keeps one test's changes, such as a removed launch entry, out of the next test.
		NewsServer.start(Integer.getInteger("stub.port"));
		NewsServer.reset();
		// Saved so that online() can undo offline().
		proxyPort = System.getProperty("http.proxyPort");
	}

	@After
	public void closeScreens() {
		// Restored before screens close, so a test that went offline doesn't leave the next test
		// offline.
		online();
		AppStart.closeAll();
	}

	protected void online() {
		System.setProperty("http.proxyPort", proxyPort);
	}

	/** The app's server can't be reached: its addresses lead to a closed port. */
	protected static void offline() {
		// Port 1 is closed, so requests routed through the proxy fail. This depends on
		// http.proxyPort being read at connect time.
		System.setProperty("http.proxyPort", "1");
	}

	/** Starts a screen with string extras given as name, value, ... */
	protected static <T extends Activity> T open(Class<T> cls, String... extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Extras come in name, value pairs. A trailing name without a value is dropped.
		for (int i = 0; i + 1 < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return cls.cast(AppStart.start(intent));
	}

	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		AppStart.waitFor(condition);
	}

	protected static Intent next(Activity from) throws Exception {
		return AppStart.next(from);
	}

	/** Runs what the background threads posted by now. */
	protected static void settle() throws Exception {
		// The sleep gives worker threads time to post their messages, and idle then runs them on
		// the main looper. 300 ms is a wait, not a guarantee.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls a list to its bottom, once it is taller than its screen, and lifts the finger there. */
	protected static void scrollToBottom(Activity activity, int scrollId, int contentId) throws Exception {
		ScrollView scroll = activity.findViewById(scrollId);
		View content = activity.findViewById(contentId);
		// Until the content is taller than its screen, scrollTo has nothing to scroll.
		waitFor(() -> content.getHeight() > scroll.getHeight());
		scroll.scrollTo(0, content.getHeight() - scroll.getHeight());
		// Only an ACTION_UP is sent, with no matching ACTION_DOWN.
		scroll.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0));
	}

	/** Scrolls to the bottom while the server can't be reached, then, once the failure is shown, again with it back. */
	protected void scrollToBottomAfterAFailure(Activity activity, int scrollId, int contentId, String failure) throws Exception {
		offline();
		scrollToBottom(activity, scrollId, contentId);
		// The test waits for the failure toast, so the first attempt ends while still offline.
		waitFor(() -> failure.equals(toast()));
		online();
		scrollToBottom(activity, scrollId, contentId);
	}

	/** Pulls a list down from its top. */
	protected static void pullDown(Activity activity, int refreshId) {
		View refresh = activity.findViewById(refreshId);
		// The drag runs from y 10 to y 300, which is 290 px.
		refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
		refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300));
		refresh.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300));
	}

	protected static MotionEvent touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		// x is 10 and metaState is 0. Down time and event time are equal.
		return MotionEvent.obtain(now, now, action, 10, y, 0);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The member M001 is logged in, as UserLoginActivity leaves it. */
	protected static void login() {
		// Mode 0 is Context.MODE_PRIVATE. The keys match those that writeUserCache updates.
		SystemTools.writeDataFile(RuntimeEnvironment.getApplication(), "cache_userinfo",
				"{\"ID\":\"M001\",\"LOGIN_NAME\":\"daibiao\",\"MEMBER_NAME\":\"张代表\",\"PHONE\":\"13800000000\",\"EMAIL\":\"daibiao@example.com\"}", 0);
	}

	protected static int calls(String service) throws Exception {
		// Each entry names one request, and names must match exactly.
		JSONArray calls = NewsServer.data.getJSONArray("calls");
		int n = 0;
		for (int i = 0; i < calls.length(); i++) {
			n += service.equals(calls.getString(i)) ? 1 : 0;
		}
		return n;
	}
}
