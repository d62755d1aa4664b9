package host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import medserver.MedServer;

/** The phone for the tests: the backend stand-in started once, the manifest's permissions granted as an install does. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

	@Before
	public void install() throws Exception {
		MedServer.start();
		com.telrafen.BaseActivity.USER_ID = "";
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (pi.requestedPermissions != null)
			shadowOf(app).grantPermissions(pi.requestedPermissions);
	}

	/** Runs the main looper until the condition holds, letting HTTP callbacks land (10 s at most). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not met in time");
			sleep(20);
		}
	}

	/** Runs the main looper until the backend has been quiet for a while and nothing is left to run. */
	public static void settle() {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(30);
		} while ((MedServer.busy.get() > 0 || System.currentTimeMillis() - MedServer.lastDone < 300)
				&& System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a shown text view under the view holds the text. */
	public static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	public static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
