/*
 * Tests the game-over and tutorial dialogs of the Game activity without a drawing surface. The
 * Back and Menu keys open the result dialog, and its buttons go back to the menu or on to the next
 * level. What the forward button shows and does depends on the next level's lock state and on the
 * level pack. The tests also check the rating prompt, the tutorial images on the first levels, and
 * the ads in the dialog. Host.key runs the UI queue after each press, so a dialog's effects can be
 * checked at once.
 */
package com.norsanex.starchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameDialogTest
{
	private Context context;

	@Before
	public void setUp()
	{
		context = Host.start();
	}

	@Test
	public void backAndMenuOpenTheGameOverDialog() throws Exception
	{
		// Level 3 with no launch: a dialog opened by key shows the fail image.
		Game game = Host.openGame(3, false).get();
		assertFalse(game.gameOverDialog.isShowing());
		Host.key(game, KeyEvent.KEYCODE_BACK);
		assertTrue(game.gameOverDialog.isShowing());
		assertEquals(R.drawable.dialog_fail, Host.image(game.gameOverDialog.findViewById(R.id.win_image)));
		game.gameOverDialog.dismiss();
		Host.key(game, KeyEvent.KEYCODE_MENU);
		assertTrue(game.gameOverDialog.isShowing());
	}

	@Test
	public void menuButtonReturnsToTheMenu() throws Exception
	{
		Game game = Host.openGame(3, false).get();
		Host.key(game, KeyEvent.KEYCODE_BACK);
		game.gameOverDialog.findViewById(R.id.dialog_back_button).performClick();
		assertFalse(game.gameOverDialog.isShowing());
		assertTrue(game.isFinishing());
	}

	@Test
	public void forwardIsHiddenWhileTheNextLevelIsLockedAndGoesOnWithAPageView() throws Exception
	{
		Game game = Host.openGame(3, false).get();
		Host.key(game, KeyEvent.KEYCODE_BACK);
		View forward = game.gameOverDialog.findViewById(R.id.dialog_forward_button);
		assertEquals(View.INVISIBLE, forward.getVisibility());

		// State 1 opens level 4; the dialog is dismissed and reopened so that it reads the new
		// state, after which forward shows its image.
		GameSettings.setLevelLocked(context, 4, 1);
		game.gameOverDialog.dismiss();
		Host.key(game, KeyEvent.KEYCODE_BACK);
		assertEquals(View.VISIBLE, forward.getVisibility());
		assertEquals(R.drawable.dialog_forward, Host.image(forward));
		forward.performClick();
		assertEquals(4, GameSettings.getCurrentLevel());
		// Going forward logs a page view named after the level it moves to.
		assertTrue(Host.logged("page /Android/StarChi/GameView_4"));
	}

	@Test
	public void reachingLevelNineAsksToRateTheGame() throws Exception
	{
		// Moving on from level 8 brings up the rating prompt; its positive button opens a market
		// details link and its negative one closes the prompt.
		Game game = Host.openGame(8, false).get();
		Host.key(game, KeyEvent.KEYCODE_BACK);
		game.gameOverDialog.findViewById(R.id.dialog_forward_button).performClick();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate StarChi?", shadowOf(rate).getMessage());
		Host.press(rate, DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(game).getNextStartedActivity().getDataString().startsWith("market://details?id="));

		Host.press(rate, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(rate.isShowing());
	}

	@Test
	public void levelTwentyNineWithoutTheLevelPackEndsTheGame() throws Exception
	{
		// Level 30 is open but the pack is not saved, so forward on level 29 shows the purchase
		// image, sets gameOver and finishes the game instead of moving on; the menu test in
		// BillingTest starts from this state.
		GameSettings.setLevelLocked(context, 30, 1);
		Game game = Host.openGame(29, false).get();
		Host.key(game, KeyEvent.KEYCODE_BACK);
		View forward = game.gameOverDialog.findViewById(R.id.dialog_forward_button);
		assertEquals(R.drawable.dialog_forward_purchase, Host.image(forward));
		forward.performClick();
		assertTrue(GameSettings.gameOver);
		assertTrue(game.isFinishing());
		assertEquals(29, GameSettings.getCurrentLevel());
	}

	@Test
	public void tutorialShowsOnTheFirstThreeLevelsWithTheirImages() throws Exception
	{
		// Level 1 is opened so that forward from level 0 works; levels 0 and 1 each show their own
		// tutorial image, and level 3 shows none.
		GameSettings.setLevelLocked(context, 1, 1);
		Game game = Host.openGame(0, false).get();
		assertTrue(game.tutorialDialog.isShowing());
		assertEquals(R.drawable.dialog_tutorial_default, Host.image(game.tutorialDialog.findViewById(R.id.image)));
		game.tutorialDialog.findViewById(R.id.dialog_back_button).performClick();
		assertFalse(game.tutorialDialog.isShowing());

		Host.key(game, KeyEvent.KEYCODE_BACK);
		game.gameOverDialog.findViewById(R.id.dialog_forward_button).performClick();
		assertTrue(game.tutorialDialog.isShowing());
		assertEquals(R.drawable.dialog_tutorial_default_two, Host.image(game.tutorialDialog.findViewById(R.id.image)));

		Game later = Host.openGame(3, false).get();
		assertFalse(later.tutorialDialog.isShowing());
	}

	@Test
	public void bannerInTheDialogAndAnInterstitialOnEveryFifthShowing() throws Exception
	{
		Game game = Host.openGame(3, false).get();
		for (int showing = 1; showing <= 10; showing++)
		{
			Host.key(game, KeyEvent.KEYCODE_BACK);
			game.gameOverDialog.dismiss();
			long asked = ShadowLog.getLogsForTag("Ads").size();
			// Interstitial requests, logged under the Ads tag, equal showings / 5 in integer
			// division: 0 for the first four showings, 1 from the fifth and 2 at the tenth.
			assertEquals("showing " + showing, showing / 5, asked);
		}
		assertTrue(findAd(game.gameOverDialog.getWindow().getDecorView()));
	}

	/**
	 * Depth-first search of a view tree for an AdView; an AdView that is not visible ends its
	 * branch as false.
	 */
	private static boolean findAd(View view)
	{
		if (view instanceof AdView)
		{
			return view.getVisibility() == View.VISIBLE;
		}
		if (view instanceof android.view.ViewGroup)
		{
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				if (findAd(group.getChildAt(i)))
				{
					return true;
				}
			}
		}
		return false;
	}
}
