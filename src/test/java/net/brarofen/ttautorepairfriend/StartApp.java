/*
 * Shares the server, looper and screen helpers with the tests and, as its own test, launches the
 * app once. startServer runs stubs/server.py as a child process and returns once its port accepts
 * connections. run pumps the main looper while background tasks finish. texts and screen turn the
 * visible views and open dialogs into plain lines to compare or print.
 */
package net.brarofen.ttautorepairfriend;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (mvn test -Dtest=StartApp), not a test: starts stubs/server.py,
 * launches the app as Android does and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/** Starts stubs/server.py on the port that the app's URLs name, serving dataDir. */
	static Process startServer(String dataDir) throws Exception {
		// inheritIO sends the server's output to the test's console.
		Process server = new ProcessBuilder("python3", "stubs/server.py", "18080", dataDir).inheritIO().start();
		// Up to 100 tries 50 ms apart, about five seconds; the first connect that succeeds means
		// the server listens, and try-with-resources closes that probe socket.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("localhost", 18080)) {
				return server;
			}
			catch (IOException e) {
				Thread.sleep(50);
			}
		}
		throw new IOException("stubs/server.py did not start");
	}

	/** Runs the main looper for ms milliseconds while the background tasks work. */
	static void run(long ms) throws InterruptedException {
		// Under Robolectric the main looper runs posted work only when idle is called, so results
		// that background threads post wait for these idles, while the sleeps give those threads
		// time.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(getMainLooper()).idle();
		}
	}

	/** The texts of the visible views below view, one a line. */
	static String texts(View view) {
		// An INVISIBLE or GONE view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Buttons and EditTexts are TextViews too, so a banner button counts as "広告 (Admob)\n".
		String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text += texts(((ViewGroup) view).getChildAt(i));
			}
		}
		return text;
	}

	/** What the screen shows: the activity's texts, then those of each open dialog. */
	static String screen(Activity activity) {
		String text = texts(activity.getWindow().getDecorView());
		for (Dialog dialog: ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				// Each open dialog follows a "[dialog]" line; dismissed dialogs are skipped.
				text += "[dialog]\n" + texts(dialog.getWindow().getDecorView());
			}
		}
		return text;
	}

	@Test
	public void start() throws Exception {
		// Serves the stubs folder itself rather than a copy.
		Process server = startServer("stubs");
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
			// Takes the launcher activity from the manifest instead of naming a class.
			String launcher = context.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
			Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
			// Three seconds for the start-up tasks to finish before the screen is printed.
			run(3000);
			System.out.println(screen(activity));
			for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
				System.out.println("[started] " + started);
			}
		}
		finally {
			// In finally so the server process ends even when the launch fails.
			server.destroy();
		}
	}
}
