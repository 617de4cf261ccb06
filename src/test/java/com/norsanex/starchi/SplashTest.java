/*
 * Starts the Splash activity on a fresh host and checks its full-screen image and its handover to
 * MainMenu. The handover must come on its own between four and seven seconds, or within a second
 * of a touch.
 */
package com.norsanex.starchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
	@Before
	public void setUp()
	{
		Host.start();
	}

	@Test
	public void showsTheSplashFullScreenAndHandsOverAfterFiveSeconds() throws Exception
	{
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		ViewGroup content = splash.findViewById(android.R.id.content);
		// The content view's first child is the layout root, whose background must come from the
		// splash drawable.
		ViewGroup image = (ViewGroup) content.getChildAt(0);
		assertEquals(R.drawable.splash, shadowOf(image.getBackground()).getCreatedFromResId());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, image.getLayoutParams().height);

		// A real 4000 ms sleep: the splash must not finish before 4 s but must finish within 3000
		// ms more, so the handover lies between 4 and 7 s.
		Thread.sleep(4000);
		assertFalse(splash.isFinishing());
		assertTrue(Host.waitFor(() -> splash.isFinishing(), 3000));
		assertEquals(MainMenu.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTouchHandsOverAtOnce() throws Exception
	{
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// A single down event, with no up, is enough to hand over.
		splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(Host.waitFor(() -> splash.isFinishing(), 1000));
		assertEquals(MainMenu.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
