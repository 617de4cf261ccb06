/*
 * Marks the level pack as owned in the billing stub, opens the menu, and checks that this owned
 * state changes both the menu and the game. The menu must report saved progress and no pending
 * pack load. Level 30 must show the locked image, where MainMenuTest expects the market image
 * without the pack. A pause and resume must add no view. In a game at level 29, the game-over
 * dialog's forward button must carry play on to level 30.
 */
package com.norsanex.starchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.MarketBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LevelPackOwnedTest
{
	@Test
	public void anOwnedPackIsRestoredAtStartStopsBannersAndGoesOnPastLevelTwentyNine() throws Exception
	{
		Context context = Host.start();
		// Marked before the menu is built, so a restore made while the menu starts already finds
		// the product.
		MarketBillingService.markOwned("level_pack_001");
		ActivityController<MainMenu> controller = Host.openMenu();
		MainMenu menu = controller.get();
		// Runs the work posted to the main looper, so the flags read below have settled.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(GameSettings.checkProgressSaved(context));
		assertTrue(menu.adShown);
		assertFalse(menu.levelPackLoading);
		assertEquals(R.drawable.menu_level_select_locked, Host.image(MainMenu.levelGallery.getAdapter().getView(30, null, null)));

		ViewGroup content = menu.findViewById(android.R.id.content);
		// The child count taken here is the baseline: an equal count after the pause and resume
		// means no second banner view was added.
		int views = content.getChildCount();
		controller.pause().resume();
		assertEquals("no new banner", views, content.getChildCount());

		// Lock state 1 opens level 30, which the forward button needs in order to move on from 29.
		GameSettings.setLevelLocked(context, 30, 1);
		Game game = Host.openGame(29, false).get();
		// Back in the game opens its game-over dialog, whose forward button is checked next.
		Host.key(game, KeyEvent.KEYCODE_BACK);
		View forward = game.gameOverDialog.findViewById(R.id.dialog_forward_button);
		assertEquals(R.drawable.dialog_forward, Host.image(forward));
		forward.performClick();
		assertFalse(game.isFinishing());
		assertEquals(30, GameSettings.getCurrentLevel());
	}
}
