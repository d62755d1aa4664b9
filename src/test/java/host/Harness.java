package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.caldador.medicine.R;
import com.telrafen.activity.loginActivity;
import com.telrafen.content.ContentActivity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import medserver.MedServer;

/** The phone for the tests: the backend stand-in started once, the manifest's permissions granted as an install does. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

	@Before
	public void install() throws Exception {
		MedServer.start();
		// USER_ID is static and outlives a test, so each test starts logged out.
		com.telrafen.BaseActivity.USER_ID = "";
		Application app = RuntimeEnvironment.getApplication();
		// requestedPermissions is null when the manifest requests none.
		PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (pi.requestedPermissions != null)
			shadowOf(app).grantPermissions(pi.requestedPermissions);
	}

	/** Runs the main looper until the condition holds, letting HTTP callbacks land (10 s at most). */
	public static void waitUntil(BooleanSupplier condition) {
		// The condition is checked after each idle pass. A condition that is already true returns
		// after one pass, without sleeping.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs only tasks already posted. HTTP callbacks arrive from other threads later,
			// which is why the loop sleeps and idles again.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not met in time");
			sleep(20);
		}
	}

	/** Runs the main looper until the backend has been quiet for 300 ms (a request just started reaches it first) and nothing is left to run. */
	public static void settle() {
		// Quiet time is counted from the later of the call and the last answer, so every call
		// waits at least 300 ms. After 10 s it returns without failing.
		long start = System.currentTimeMillis(), end = start + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(30);
		} while ((MedServer.busy.get() > 0 || System.currentTimeMillis() - Math.max(start, MedServer.lastDone) < 300)
				&& System.currentTimeMillis() < end);
		// This last pass runs the callbacks posted by the final answer.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a shown text view under the view holds the text. */
	public static boolean shows(View v, String text) {
		return find(v, text) != null;
	}

	/** The first shown text view under the view that holds the text, or null. */
	public static View find(View v, String text) {
		// A view that is GONE or INVISIBLE hides its whole subtree from the search.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// The match is on a substring. An EditText is a TextView, so typed text counts as shown.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	public static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	/** The tabs screen opened on the tab named as the launcher names it ("我的", "药品分类"…). */
	public static ActivityController<ContentActivity> tab(String type) {
		return Robolectric.buildActivity(ContentActivity.class, new Intent().putExtra("type", type)).setup();
	}

	/** The tab, once what it asked the backend for has come (settle). */
	public static ActivityController<ContentActivity> loadedTab(String type) {
		ActivityController<ContentActivity> c = tab(type);
		settle();
		return c;
	}

	/** The intent of the next screen the activity started, asserted to be of the class. */
	public static Intent next(Activity a, Class<?> screen) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Each call takes one intent off the started queue, so two calls return two different
		// screens.
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The next screen the activity started, asserted to be of the class, built and set up. */
	public static <T extends Activity> T open(Activity from, Class<T> c) {
		// The started intent is passed on, so the new screen gets its extras.
		return Robolectric.buildActivity(c, next(from, c)).setup().get();
	}

	/** The next screen the activity started, whatever its class, built and set up. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", i);
		try {
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The view of the activity's fragment of the class. */
	public static View fragmentView(FragmentActivity a, Class<?> c) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (c.isInstance(f))
				return f.getView();
		// The AssertionError names the class when no fragment of it is attached.
		throw new AssertionError(c);
	}

	/** Types the text into the edit box with the id. */
	public static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The text of the edit box with the id. */
	public static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** The text of the latest toast, or null. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types the user and password into the login screen, submits and waits for it to close. */
	public static void signIn(loginActivity l, String user, String password) {
		type(l, R.id.login_et_username, user);
		type(l, R.id.login_et_password, password);
		l.findViewById(R.id.login_submit).performClick();
		waitUntil(l::isFinishing);
	}

	/** The highest value of the key in the backend's table (0 for none). */
	public static int max(String table, String key) {
		int max = 0;
		for (Object o : MedServer.table(table))
			max = Math.max(max, ((JSONObject) o).getIntValue(key));
		return max;
	}

	/** A member of its own at the first free id from firstId, logged in, with an address (李四, 北京 东城区) on each street. */
	public static String memberWithAddresses(int firstId, String... streets) {
		int id = firstId;
		// The loop takes the first id at or after firstId that no member holds.
		while (MedServer.find("member", "id", id) != null)
			id++;
		MedServer.table("member").add(new JSONObject().fluentPut("id", id));
		// Address fid is id * 10 + i + 1. For example, member 30 with two streets gets fids 301
		// and 302. These stay apart from the next id's fids for up to 9 streets.
		for (int i = 0; i < streets.length; i++)
			MedServer.table("address").add(new JSONObject().fluentPut("fid", id * 10 + i + 1).fluentPut("memberid", String.valueOf(id))
					.fluentPut("fprovince", "110000").fluentPut("fcity", "110100").fluentPut("farea", "110101")
					.fluentPut("order_contactor", "李四").fluentPut("order_fmobile", "13900000000").fluentPut("order_faddress", streets[i]));
		// One assignment both logs the member in and returns its id.
		return com.telrafen.BaseActivity.USER_ID = String.valueOf(id);
	}

	/** Holds the endpoints' answers until the latch is counted down (10 s at most), then answers them (fails them when down); the backend answers other requests meanwhile; the test puts the endpoints back. */
	public static java.util.concurrent.CountDownLatch hold(boolean down, String... endpoints) {
		java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
		for (String name : endpoints) {
			MedServer.Endpoint e = MedServer.ENDPOINTS.get(name);
			// The original endpoint is captured first, so the held answer can still use it and the
			// test can put it back.
			MedServer.ENDPOINTS.put(name, p -> {
				long end = System.currentTimeMillis() + 10000;
				try {
					// wait, unlike sleep, gives up the lock for the time, which lets other
					// requests be answered. It wakes every 20 ms to look at the latch.
					while (latch.getCount() > 0 && System.currentTimeMillis() < end)
						MedServer.class.wait(20); // answers run under the backend's lock
				} catch (InterruptedException x) {
					throw new IllegalStateException(x);
				}
				if (down)
					throw new IllegalStateException("down");
				// After the latch or after 10 s, the endpoint answers as the original would.
				// Running out of time does not fail the request.
				return e.answer(p);
			});
		}
		return latch;
	}

	/** Pulls the list down past its refresh header and lets go, as a finger does. */
	public static void pull(View list) {
		// Each pair is an action and a y. x stays at 10, so the finger drags 390 px down before
		// lifting.
		for (float[] m : new float[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) m[0], 10, m[1], 0));
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
