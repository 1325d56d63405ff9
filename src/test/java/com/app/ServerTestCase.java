package com.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.server.ReplacementServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
