/*
 * Checks MainActivity's tab navigation. A fast right-to-left fling from the index tab must land on
 * goverment with its radio button checked, and radio_interaction must select the search tab. This
 * pins which tab each button maps to, whatever the button's name says.
 */
package com.app.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioButton;

import com.app.ServerTestCase;
import com.app.cs.v2.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ServerTestCase {

	@Test
	public void leftFlingAndButtonsMoveBetweenTabs() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("index", a.getTabHost().getCurrentTabTag());
		// finger from right to left across the screen, fast
		long t = SystemClock.uptimeMillis();
		// Four samples 150 px apart at 10 ms steps make a 450 px leftward stroke in 30 ms: down
		// first, up last, moves in between.
		float[] xs = { 600, 450, 300, 150 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, xs[i], 400, 0);
			a.dispatchTouchEvent(e);
			// Each event is returned to the pool once dispatched, since obtain() took it from
			// there.
			e.recycle();
		}
		assertEquals("goverment", a.getTabHost().getCurrentTabTag());
		assertTrue(((RadioButton) a.findViewById(R.id.radio_goverment)).isChecked());

		// the fourth button shows the fourth tab
		a.findViewById(R.id.radio_interaction).performClick();
		assertEquals("search", a.getTabHost().getCurrentTabTag());
	}
}
