// The program's start as Robolectric hosts it: starts the replacement server, points the JVM's http
// proxy at it, creates the launcher activity (MainActivity3) and, as TabActivity's host would, the
// activity of its current tab inside the tab frame, lets their first loads land, then writes
// a PNG of the window to target/start.png and prints the texts on screen. Run by the README's start
// command (mvn test -Dtest=AppStart); the default test run leaves it out.
package com.app.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.cs.MainActivity3;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		ReplacementServer server = new ReplacementServer();
		int port = server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
		try {
			Activity activity = Robolectric.buildActivity(MainActivity3.class).setup().get();
			// Robolectric keeps a TabHost's tabs without starting them: start the current one and put
			// its window into the tab frame, as LocalActivityManager does on a device.
			TabHost tabHost = ((TabActivity) activity).getTabHost();
			Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
			Activity tab = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.create().start().postCreate(null).resume().get();
			((ViewGroup) activity.findViewById(android.R.id.tabcontent)).addView(tab.getWindow().getDecorView());
			for (int i = 0; i < 40; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
			}
			View decor = activity.getWindow().getDecorView();
			Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bmp));
			FileOutputStream out = new FileOutputStream("target/start.png");
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen: target/start.png");
			printTexts(decor);
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("text: " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
