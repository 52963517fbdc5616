package com.brabevia.mimi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The tests' side of the backend stand-in (stubs/backend): the replies a test writes into its data
 * folder, the requests that its log holds, and waiting on the main looper for the app's answers.
 */
final class Backend {
	private static final File DATA = new File(System.getProperty("backend.data", "target/backend-data"));
	private static final File LOG = new File(System.getProperty("backend.log", "target/backend.log"));

	private Backend() {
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

	/** The logged requests whose line holds the given text. */
	static List<String> requests(String part) {
		List<String> found = new ArrayList<String>();
		try {
			if (LOG.exists()) {
				for (String line : Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8)) {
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
}
