/*
 * Base for tests that talk to a ReplacementServer, started before each test on the port its
 * start() returns. Setting http.proxyHost and http.proxyPort makes the JVM's HttpURLConnection
 * send plain http requests to that server, whatever host they name. An empty http.nonProxyHosts
 * stops any host from bypassing it. Teardown destroys the ImageLoader singleton if it was
 * initialised, so the next test starts it fresh, then stops the server.
 */
package com.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import com.app.server.ReplacementServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test gets a fresh replacement server on loopback, reached through the JVM's http proxy
 * setting, and helpers that run the main looper until the app's background loads land.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	protected ReplacementServer server;

	@Before
	public void startServer() throws Exception {
		server = new ReplacementServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start()));
		System.setProperty("http.nonProxyHosts", "");
	}

	@After
	public void stopServer() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		server.stop();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			// idleFor runs main-looper tasks due within 50 ms of looper time. The sleep gives
			// background threads real time to post their results. If 200 rounds pass without the
			// condition holding, the test fails.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting");
	}

	/** Runs the main looper for a while, for loads whose end shows nothing new. */
	protected static void settle() throws InterruptedException {
		// Ten rounds give half a second of looper time and about as much real time.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** Takes the device off the network; returns the network it had, to put it back. */
	protected static NetworkInfo offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, code that checks connectivity sees the device as offline. The
		// returned value lets a test restore it.
		shadowOf(cm).setActiveNetworkInfo(null);
		return online;
	}

	/** Drags the list down from its top and lets go; the screen is in touch mode, as under a finger. */
	protected static void pullToRefresh(ListView l) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// Sends down at y 0, then move and up at y 900, all at time 0 and x 10. On a
			// BaseListView this is a 900 px drag, which becomes an offset of 450 after the ratio
			// of 2. That reaches RELEASE whenever the header is shorter than 450 px, so the up
			// event starts a refresh.
			l.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 0 : 900, 0));
		}
	}
}
