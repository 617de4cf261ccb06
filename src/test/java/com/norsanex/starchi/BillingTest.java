/*
 * Robolectric tests for the level-pack purchase path: a tap on a pack level in the menu gallery,
 * the billing answer coming back through BillingManager and PurchaseObserver, and what the menu
 * then shows and saves. Each test starts from Host.start, so settings are read afresh. Answers are
 * posted to the UI thread's queue, so the tests idle the main looper before checking their
 * effects. The tests also pin that only a paid level_pack_001 sets the saved flag, and how
 * response codes map.
 */
package com.norsanex.starchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	private Context context;

	@Before
	public void setUp()
	{
		context = Host.start();
	}

	/**
	 * Resource id of the image the gallery adapter builds for a level; getView is called with no
	 * convertView or parent, which this adapter's getView does not read.
	 */
	private static int levelImage(int level)
	{
		return Host.image(MainMenu.levelGallery.getAdapter().getView(level, null, null));
	}

	@Test
	public void aMarketLevelAsksForThePackAndTheAnswerIsUnpaid() throws Exception
	{
		MainMenu menu = Host.openMenu().get();
		// Level 30 is the first pack level and nothing is saved yet, so the click asks for the
		// pack; the answer is only queued, so loading and the purchasing image still hold here.
		MainMenu.levelGallery.performItemClick(null, 30, 30);
		assertTrue(menu.levelPackLoading);
		assertEquals(R.drawable.menu_level_select_purchasing, levelImage(30));

		// Running the queued answer clears loading; this answer is not a paid pack, so the market
		// image returns and the banner is still the content's last child.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menu.levelPackLoading);
		assertEquals(R.drawable.menu_level_select_market, levelImage(30));
		assertFalse(GameSettings.checkProgressSaved(context));
		ViewGroup content = menu.findViewById(android.R.id.content);
		assertTrue("banners stay", ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void afterLevelTwentyNineThePackIsAskedForOnReturningToTheMenu() throws Exception
	{
		ActivityController<MainMenu> menu = Host.openMenu();
		Game game = Host.openGame(29, false).get();
		Host.key(game, KeyEvent.KEYCODE_BACK);
		game.gameOverDialog.findViewById(R.id.dialog_forward_button).performClick();
		assertTrue(game.isFinishing());

		// Pausing and resuming the menu makes it act on the game over left by the forward button
		// on level 29: it clears gameOver and asks for the pack.
		menu.pause().resume();
		assertFalse(GameSettings.gameOver);
		assertTrue(menu.get().levelPackLoading);
		Host.waitFor(() -> !menu.get().levelPackLoading, 2000);
		assertFalse(GameSettings.checkProgressSaved(context));
		assertEquals(R.drawable.menu_level_select_market, levelImage(30));
	}

	@Test
	public void answersReachTheMenuOnlyWhileItIsStartedAndOnlyThePackIsSaved() throws Exception
	{
		ActivityController<MainMenu> menu = Host.openMenu();
		// An OK answer for any other product still reaches the observer but must not save the pack
		// flag.
		BillingManager.answer("another_product", BillingResponse.RESULT_OK);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(GameSettings.checkProgressSaved(context));

		menu.get().levelPackLoading = true;
		// After stop, BillingManager has no observer for this menu, so the pack answer is dropped
		// and the loading flag set by hand stays set.
		menu.pause().stop();
		menu.get().billingService.requestPurchase("level_pack_001", "1");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("dropped while stopped", menu.get().levelPackLoading);
	}

	@Test
	public void aClearedFlagIsStoredButIsNoPurchase()
	{
		assertFalse(GameSettings.hasProgressKey(context));
		// Storing false creates the key, so key presence and a bought pack are separate questions.
		GameSettings.saveProgressFlag(context, false);
		assertTrue(GameSettings.hasProgressKey(context));
		assertFalse(GameSettings.checkProgressSaved(context));
	}

	@Test
	public void responseCodesOutsideTheKnownOnesAreErrors()
	{
		assertEquals(BillingResponse.RESULT_OK, BillingResponse.fromCode(0));
		assertEquals(BillingResponse.RESULT_USER_CANCELED, BillingResponse.fromCode(1));
		assertEquals(BillingResponse.RESULT_ERROR, BillingResponse.fromCode(-1));
		assertEquals(BillingResponse.RESULT_ERROR, BillingResponse.fromCode(7));
	}
}
