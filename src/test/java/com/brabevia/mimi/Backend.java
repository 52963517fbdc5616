package com.brabevia.mimi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brabevia.mimi.fragment.LoginFragment;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.MiMiLogin;
import com.lidroid.xutils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The tests' side of the backend stand-in (stubs/backend): the replies a test writes into its data
 * folder, the requests that its log holds, and waiting on the main looper for the app's answers.
 * Tests that extend it start with no replies and see only their own requests.
 */
public abstract class Backend {
	private static final File DATA = new File(System.getProperty("backend.data", "target/backend-data"));
	private static final File LOG = new File(System.getProperty("backend.log", "target/backend.log"));

	private static int seen;

	/**
	 * Robolectric makes a new application for each test in one process, while the app keeps its one
	 * application and login screen in static fields, as Android's one process a user has.
	 */
	@Before
	public void startWithNoRepliesAndTheTestsApplication() {
		seen = 0;
		seen = requests("").size();
		File[] old = DATA.getPath().contains("target") ? DATA.listFiles() : null;
		for (File file : old == null ? new File[0] : old) {
			delete(file);
		}
		ReflectionHelpers.setStaticField(MiMiLogin.class, "mMiMiApplication", MiMiApplication.getInstance());
		LoginFragment.active = false;
	}

	/**
	 * A request still in flight when a test ends would post its answer to the main looper during the
	 * next test's start, onto a screen of the test before; it ends within its own test instead.
	 */
	@After
	public void finishRequestsInFlight() {
		final ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(HttpUtils.class, "EXECUTOR");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
	}

	private static void delete(File file) {
		File[] inside = file.listFiles();
		for (File child : inside == null ? new File[0] : inside) {
			delete(child);
		}
		file.delete();
	}

	/** Answers requests to path (e.g. "mobile/act/actList") with respCode 1 and the given data. */
	static void ok(String path, String data) {
		reply(path, "{\"respCode\":\"1\",\"respMsg\":\"\",\"data\":" + data + "}");
	}

	static void reply(String path, String body) {
		File file = new File(DATA, path + (path.contains(".") ? "" : ".json"));
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The requests logged since the test began whose line holds the given text. */
	static List<String> requests(String part) {
		List<String> found = new ArrayList<String>();
		try {
			if (LOG.exists()) {
				List<String> lines = Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8);
				for (String line : lines.subList(Math.min(seen, lines.size()), lines.size())) {
					if (line.contains(part)) {
						found.add(line);
					}
				}
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return found;
	}

	/** Runs the main looper until the condition holds, for at most 15 seconds. */
	static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the next activity that the given one starts. */
	static Intent nextStarted(final Activity activity) {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Shows the screen that the intent names, as the app's container activity does. */
	static FragmentContainerActivity open(Intent intent) {
		return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
