/*
 * Drives MainMenu through its screens and checks what each one shows, plays, saves and starts.
 * setUp resets the host state and records each MediaPlayer the app creates, so the music tests can
 * read the player's state. The tests find the EULA dialog and the exit prompt through
 * ShadowAlertDialog and reset it between openings, so a later check sees only new dialogs. Level
 * and music state go through GameSettings, which the tests write before a menu opens and read
 * again afterwards.
 */
package com.norsanex.starchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest
{
	private Context context;
	/**
	 * Players are kept in creation order: index 0 is the menu's first music player, and the last
	 * entry is the one created most recently.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp()
	{
		context = Host.start();
		// The listener runs for each MediaPlayer the code under test creates, so a player stopped
		// and replaced stays in the list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/**
	 * Waits up to 5000 ms for any alert dialog and takes the latest one as the EULA; it gives null
	 * if none appeared.
	 */
	private static AlertDialog eula() throws InterruptedException
	{
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void eulaShowsUntilAccepted() throws Exception
	{
		Host.openMenu();
		AlertDialog dialog = eula();
		assertTrue(dialog.isShowing());
		assertEquals(context.getString(R.string.eula_title), shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("StarChi End User License Agreement\n"));
		assertEquals(context.getString(R.string.eula_refuse), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// Accepting here is what keeps the second opening free of a dialog.
		Host.press(dialog, DialogInterface.BUTTON_POSITIVE);

		// Clears the recorded dialog, so a null result below means the second menu showed none.
		ShadowAlertDialog.reset();
		Host.openMenu();
		// The condition never holds, so the call is a fixed 700 ms pause that gives a late dialog
		// time to appear.
		Host.waitFor(() -> false, 700);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void refusingOrBackingOutOfTheEulaClosesTheMenu() throws Exception
	{
		MainMenu menu = Host.openMenu().get();
		// Refusing finishes the menu at once, while backing out below is checked only within 1000
		// ms.
		Host.press(eula(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(menu.isFinishing());

		ShadowAlertDialog.reset();
		MainMenu again = Host.openMenu().get();
		eula().onBackPressed();
		assertTrue(Host.waitFor(() -> again.isFinishing(), 1000));

		ShadowAlertDialog.reset();
		Host.openMenu();
		// Neither the refusal nor the back press stored an acceptance, so a third menu asks again.
		assertNotNull("refused, so it comes back", eula());
	}

	@Test
	public void menuShowsItsButtonsBannerPageViewAndMusic() throws Exception
	{
		ActivityController<MainMenu> controller = Host.openMenu();
		MainMenu menu = controller.get();
		assertEquals(R.drawable.menu_background, Host.image(menu.findViewById(R.id.ImageViewBackground)));
		assertEquals(R.drawable.menu_start, Host.image(menu.findViewById(R.id.StartButton)));
		assertEquals(R.drawable.menu_music_on, Host.image(menu.findViewById(R.id.MusicButton)));
		assertEquals(R.drawable.menu_facebook, Host.image(menu.findViewById(R.id.ButtonFacebook)));
		assertEquals(R.drawable.menu_twitter, Host.image(menu.findViewById(R.id.ButtonTwitter)));
		assertEquals(View.GONE, MainMenu.levelGallery.getVisibility());

		ViewGroup content = menu.findViewById(android.R.id.content);
		// The banner container is added last to the content view, and its first child is the
		// AdView.
		ViewGroup banner = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		assertTrue(banner.getChildAt(0) instanceof AdView);

		// The analytics stub logs page views as "page " plus the path.
		assertTrue(Host.logged("page /Android/StarChi/"));
		// The music starts asynchronously, so this waits up to 5000 ms for the first player to be
		// playing.
		assertTrue(Host.waitFor(() -> !players.isEmpty() && players.get(0).isPlaying(), 5000));

		// a resume keeps the one banner
		controller.pause().resume();
		// Two children, the menu layout and the single banner; a resume that added a banner would
		// make three.
		assertEquals(2, content.getChildCount());
	}

	@Test
	public void startButtonOrATouchShowsTheGallery() throws Exception
	{
		MainMenu menu = Host.openMenu().get();
		menu.findViewById(R.id.StartButton).performClick();
		assertEquals(View.VISIBLE, MainMenu.levelGallery.getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.StartButton).getVisibility());
		// One gallery item for each level, 60 as the later test fixes it.
		assertEquals(GameSettings.getLevelCount(), MainMenu.levelGallery.getAdapter().getCount());

		// levelGallery is static, so from here on it refers to the second menu's gallery.
		MainMenu other = Host.openMenu().get();
		other.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, MainMenu.levelGallery.getVisibility());
	}

	@Test
	public void galleryShowsEachStateAndStartsOnlyOpenLevels() throws Exception
	{
		// The settings give lock states 1 (default), 2, 3 and 4 to levels 0 to 3, and level 4
		// keeps 0. The expected array therefore maps state 1 to plain, 2 to bronze, 3 to silver, 4
		// to gold and 0 to locked.
		GameSettings.setLevelLocked(context, 1, 2);
		GameSettings.setLevelLocked(context, 2, 3);
		GameSettings.setLevelLocked(context, 3, 4);
		MainMenu menu = Host.openMenu().get();
		int[] expected = {R.drawable.menu_level_select, R.drawable.menu_level_select_bronze,
				R.drawable.menu_level_select_silver, R.drawable.menu_level_select_gold,
				R.drawable.menu_level_select_locked};
		for (int level = 0; level < expected.length; level++)
		{
			assertEquals(expected[level], Host.image(MainMenu.levelGallery.getAdapter().getView(level, null, null)));
		}
		// Without the pack, level 30 shows the market image instead of locked.
		assertEquals(R.drawable.menu_level_select_market, Host.image(MainMenu.levelGallery.getAdapter().getView(30, null, null)));

		// Level 4 has lock state 0, so clicking it must start no activity.
		MainMenu.levelGallery.performItemClick(null, 4, 4);
		assertNull(shadowOf(menu).getNextStartedActivity());

		MainMenu.levelGallery.performItemClick(null, 2, 2);
		assertEquals(Game.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, GameSettings.getCurrentLevel());
		// The flag keeps the menu music from pausing while the game takes over.
		assertTrue("the music goes on into the game", MainMenu.skipPause);
	}

	/**
	 * Sends a down and then an up 50 ms later at the same spot, then runs the looper so the click
	 * handlers posted by the tap execute.
	 */
	private static void tap(MainMenu menu, float x, float y)
	{
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void aTapDoesOnlyTheJobOfWhatItHits() throws Exception
	{
		MainMenu menu = Host.openMenu().get();
		menu.findViewById(R.id.StartButton).performClick();
		// Runs the work posted by the click before the gallery's size is read for the tap below.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View gallery = MainMenu.levelGallery;
		tap(menu, gallery.getWidth() / 2f, gallery.getHeight() / 2f);
		assertEquals(Game.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// A second read gives null only if the one tap started a single activity.
		assertNull("one tap, one game", shadowOf(menu).getNextStartedActivity());

		int[] at = new int[2];
		View twitter = menu.findViewById(R.id.ButtonTwitter);
		// The window location plus half the button's size gives its centre in the window
		// coordinates that the activity's dispatchTouchEvent uses.
		twitter.getLocationInWindow(at);
		tap(menu, at[0] + twitter.getWidth() / 2f, at[1] + twitter.getHeight() / 2f);
		assertTrue(shadowOf(menu).getNextStartedActivity().getDataString().startsWith("http://www.twitter.com/"));
		// The gallery lies under the button, so the same tap must not also start a level.
		assertNull("the level under the button stays shut", shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void theGalleryOffersSixtyLevelsWithTheFirstOpenAndTheEditorsLevelKeptOut()
	{
		assertEquals(60, GameSettings.getLevelCount());
		// Level 0 starts open (state 1) and level 1 locked (state 0).
		assertEquals(1, GameSettings.getLevelLockState(context, 0));
		assertEquals(0, GameSettings.getLevelLockState(context, 1));
		GameSettings.setCurrentLevelIfValid(59);
		GameSettings.setCurrentLevelIfValid(60);
		GameSettings.setCurrentLevelIfValid(-1);
		// 59 is accepted while 60 and -1 are ignored, so the valid range is 0 to 59.
		assertEquals(59, GameSettings.getCurrentLevel());
	}

	@Test
	public void musicButtonTogglesSavesAndSwapsItsImage() throws Exception
	{
		MainMenu menu = Host.openMenu().get();
		Host.waitFor(() -> !players.isEmpty() && players.get(0).isPlaying(), 5000);
		View button = menu.findViewById(R.id.MusicButton);

		button.performClick();
		// Turning the music off releases the player (END), which is more than pausing it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertEquals(R.drawable.menu_music_off, Host.image(button));
		// Dropping the held prefs object means the check that follows must pass on the saved
		// setting, as after a restart.
		GameSettings.prefs = null;
		assertFalse("the setting outlives a restart", GameSettings.isMusicEnabled(context));

		button.performClick();
		// Turning the music back on creates a new player, so the last one is checked.
		assertTrue(players.get(players.size() - 1).isPlaying());
		assertEquals(R.drawable.menu_music_on, Host.image(button));
		assertTrue(GameSettings.isMusicEnabled(context));
	}

	@Test
	public void musicSavedOffStaysOffOnANewRun() throws Exception
	{
		GameSettings.setMusicEnabled(context, false);
		// The host starts again after the setting is saved, as a new run would.
		Host.start();
		MainMenu menu = Host.openMenu().get();
		Host.waitFor(() -> Host.image(menu.findViewById(R.id.MusicButton)) == R.drawable.menu_music_off, 5000);
		// A fixed 500 ms pause gives a late start time to show, so the check below is not made too
		// early.
		Host.waitFor(() -> false, 500);
		assertFalse(!players.isEmpty() && players.get(0).isPlaying());
	}

	@Test
	public void facebookAndTwitterButtonsOpenTheirPages() throws Exception
	{
		MainMenu menu = Host.openMenu().get();
		menu.findViewById(R.id.ButtonFacebook).performClick();
		Intent page = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().startsWith("http://www.facebook.com/"));
		menu.findViewById(R.id.ButtonTwitter).performClick();
		assertTrue(shadowOf(menu).getNextStartedActivity().getDataString().startsWith("http://www.twitter.com/"));
	}

	@Test
	public void backAsksBeforeExiting() throws Exception
	{
		MainMenu menu = Host.openMenu().get();
		ShadowAlertDialog.reset();
		Host.key(menu, KeyEvent.KEYCODE_BACK);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to exit?", shadowOf(ask).getMessage());
		// The negative button dismisses the prompt and keeps the menu.
		Host.press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ask.isShowing());
		assertFalse(menu.isFinishing());

		Host.key(menu, KeyEvent.KEYCODE_BACK);
		Host.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void volumeKeysChangeTheMusicVolumeOnTheMenuAndInTheGame() throws Exception
	{
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Starting at 5, one volume-up on the menu gives 6, then two volume-downs in the game give
		// 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		MainMenu menu = Host.openMenu().get();
		Host.key(menu, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		Game game = Host.openGame(3, false).get();
		Host.key(game, KeyEvent.KEYCODE_VOLUME_DOWN);
		Host.key(game, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void cowPlopIsDeclaredAndStarts() throws Exception
	{
		// getActivityInfo throws if the manifest does not declare the activity, so a non-null
		// result confirms the declaration.
		assertNotNull(context.getPackageManager().getActivityInfo(new ComponentName(context, CowPlop.class), 0));
		assertSame(CowPlop.class, Robolectric.buildActivity(CowPlop.class).setup().get().getClass());
	}
}
