package com.norsanex.starchi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as a device does: the launcher activity Splash, then the screen it opens.
 * Prints each screen it reaches. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void start() throws Exception
	{
		Host.start();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		System.out.println("Screen: " + splash.getClass().getSimpleName());

		Host.waitFor(() -> splash.isFinishing(), 10000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainMenu menu = Robolectric.buildActivity(MainMenu.class, next).setup().get();
		System.out.println("Screen: " + menu.getClass().getSimpleName());

		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Dialog: " + shadowOf(eula).getTitle());
		System.out.println(shadowOf(eula).getMessage());
	}
}
