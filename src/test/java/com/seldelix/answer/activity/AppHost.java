package com.seldelix.answer.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldelix.answer.stub.AnswerServer;
import com.seldelix.answer.utils.MD5Encoder;
import com.seldelix.answer.utils.SharePreferenceUtil;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The host's side of the tests: the server replacement, the app's background work, a stored login. */
public final class AppHost {

	/** Starts the server replacement (once per JVM) with the data of stubs/data.json. */
	public static void serve() {
		AnswerServer.start();
		// Reset on every call, while start happens only once per JVM, so each test begins from the
		// same data.
		AnswerServer.reset();
	}

	/** Runs the main looper while the app's tasks and threads work in the background, until done (10 s at most). */
	public static void waitUntil(BooleanSupplier done) {
		// 200 rounds with a 50 ms sleep each give the 10 s limit.
		for (int i = 0; i < 200; i++) {
			// Idling runs the callbacks that background work posted to the main thread; the sleep
			// gives those threads time to progress.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Fails the test rather than swallowing the interrupt.
				throw new AssertionError(e);
			}
		}
		fail("the app did not get there in 10 s");
	}

	/** Stores a login as LoginActivity does (UserName and the MD5 of the password as Key). */
	public static void loggedIn(String name, String password) {
		SharePreferenceUtil spu = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "SxbAnswer");
		spu.saveSharedPreferences("UserName", name);
		spu.saveSharedPreferences("Key", MD5Encoder.encode(password));
	}

	/** Taps the list row at position (the list's header is position 0) and returns the screen it starts. */
	public static Intent tap(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		// The row view comes from the adapter, so the position counts the header.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * The text of view textId in each data row of the list, as its adapter draws it now (so rows the
	 * ListView was not told of are read too).
	 */
	public static List<String> rows(Activity activity, int listId, int textId) {
		ListView list = activity.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		// Skips header and footer rows; a null adapter gives an empty list.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** Stops the server replacement and answers every request with body instead; stop it, then start AnswerServer again. */
	public static HttpServer replying(String body) throws Exception {
		AnswerServer.stop();
		// Binds the stub's own host and port (the answerstub.port property, default 80), so the
		// app reaches it unchanged.
		HttpServer error = HttpServer.create(new InetSocketAddress(InetAddress.getByName("answers.example"),
				Integer.getInteger("answerstub.port", 80)), 0);
		error.createContext("/", ex -> {
			byte[] b = body.getBytes("UTF-8");
			// The content length is the byte count of the UTF-8 body, not its character count.
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		error.start();
		return error;
	}
}
