/*
 * Stand-in for Android's launcher (Robolectric is the app's host here): it starts the stub news
 * server, launches the activity that the manifest declares as the launcher, follows the screens
 * it opens until the news home and prints what the news home shows.
 * Run (README): mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroria.newagency.activity.MainActivity;
import com.zenroria.newagency.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private static final List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();

	@Test
	public void start() throws Exception {
		NewsServer.start(Integer.getInteger("stub.port"));
		final Activity home = launch(MainActivity.class);
		final LinearLayout news = home.findViewById(R.id.main_news_container);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return news.getChildCount() > 0;
			}
		});
		System.out.println("新闻首页 " + home.getClass().getSimpleName() + ":");
		for (int i = 0; i < news.getChildCount(); i++) {
			System.out.println("  " + texts(news.getChildAt(i)));
		}
	}

	/**
	 * Launches the manifest's launcher activity and follows the screens it opens until one of the given class.
	 */
	public static Activity launch(Class<? extends Activity> until) throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Intent intent = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		while (true) {
			System.out.println("打开 " + intent.getComponent().getShortClassName());
			Activity activity = start(intent);
			if (until.isInstance(activity)) {
				return activity;
			}
			intent = next(activity);
		}
	}

	/**
	 * Starts the screen that the intent names; the host keeps it until closeAll.
	 */
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/**
	 * Pauses and destroys every screen started, as Android does when the app's task goes away.
	 */
	public static void closeAll() {
		for (ActivityController<? extends Activity> controller : started) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		started.clear();
	}

	/**
	 * The next screen that the app starts, waiting for it.
	 */
	public static Intent next(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/**
	 * Runs the main looper until the condition holds; fails after 30 seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * The texts that a view shows, joined.
	 */
	public static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return String.valueOf(((TextView) view).getText());
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = texts(group.getChildAt(i));
				if (text.length() > 0) {
					all.append(all.length() > 0 ? " | " : "").append(text);
				}
			}
		}
		return all.toString();
	}
}
