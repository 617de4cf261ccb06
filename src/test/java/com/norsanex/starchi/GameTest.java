/*
 * Tests full play of levels on a drawing surface, with the game loop on its own thread: a scoring
 * hit through stars and a portal, a miss and a restart, one loop kept across a pause and a surface
 * change, two cows in play, and a page view logged after a level is left. Launches wait for the
 * swinging gauge to reach a given value, so each outcome rests on the level's layout at that
 * power. Every test stops the render thread afterwards, so the next test starts with none.
 */
package com.norsanex.starchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import physics.engine.dynamics.PhysicsBody;

@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	private Context context;

	@Before
	public void setUp()
	{
		context = Host.start();
	}

	@After
	public void tearDown()
	{
		GameSurfaceView.stopRenderThread();
	}

	/**
	 * Resource the result dialog shows: a medal after a hit, the fail image after a miss.
	 */
	private static int resultImage(Game game)
	{
		return Host.image(game.gameOverDialog.findViewById(R.id.win_image));
	}

	@Test
	public void aHitThroughStarsAndAPortalSavesTheMedalAndUnlocksTheNextLevel() throws Exception
	{
		// level 2_0: a star, the portal, two stars past its exit, then the target, at gauge 0.16
		Game game = Host.openGame(30, true).get();
		Host.launchAt(game, 0.16f);
		assertTrue(Host.waitFor(() -> game.gameOverDialog.isShowing(), 15000));

		assertEquals(R.drawable.medal_gold, resultImage(game));
		// Lock state 4 matches the gallery's gold image; the next level goes from locked to state
		// 1, which opens it and makes the forward button visible.
		assertEquals(4, GameSettings.getLevelLockState(context, 30));
		assertEquals(1, GameSettings.getLevelLockState(context, 31));
		assertEquals(View.VISIBLE, game.gameOverDialog.findViewById(R.id.dialog_forward_button).getVisibility());
		assertTrue(shadowOf(GameRenderer.soundPool).wasResourcePlayed(R.raw.egg_crack));
		assertTrue(shadowOf(GameRenderer.soundPool).wasResourcePlayed(R.raw.teleport));
		assertTrue(shadowOf(GameRenderer.soundPool).wasResourcePlayed(R.raw.hit));
		assertTrue(Host.logged("event LevelScore/GoldSetForLevel_30/Gold"));

		// a new run reads the progress back
		GameSettings.prefs = null;
		assertEquals(4, GameSettings.getLevelLockState(context, 30));
		assertEquals(1, GameSettings.getLevelLockState(context, 31));
	}

	@Test
	public void aMissEndsInTheFailImageAndRestartResetsTheLevel() throws Exception
	{
		Game game = Host.openGame(3, true).get();
		Host.launchAt(game, 0.01f);
		assertTrue(Host.waitFor(() -> game.gameOverDialog.isShowing(), 15000));

		assertEquals(R.drawable.dialog_fail, resultImage(game));
		assertEquals(0, GameSettings.getLevelLockState(context, 3));
		assertEquals(0, GameSettings.getLevelLockState(context, 4));
		// After a miss the engine rests in phase 4, the phase the two-cow test treats as the
		// level's end; restart must bring it back to 0.
		assertEquals(4, GameSurfaceView.engine.phase);

		game.gameOverDialog.findViewById(R.id.dialog_restart_button).performClick();
		assertFalse(game.gameOverDialog.isShowing());
		assertTrue(Host.waitFor(() -> GameSurfaceView.engine.phase == 0, 5000));
	}

	@Test
	public void oneLoopPlaysOnAfterAPauseAndASurfaceChange() throws Exception
	{
		// the surface stays through the pause, as under a see-through window, then changes size
		ActivityController<Game> controller = Host.openGame(3, true);
		controller.pause().resume();
		// The thread that runs after the resume; the size change must end it, and the next loop
		// loads level 3 afresh with none of the old bodies.
		Thread resumed = GameSurfaceView.gameThread;
		List<PhysicsBody> before = Host.bodies();
		Game.levelView.surfaceChanged(Game.levelView.getHolder(), PixelFormat.RGBA_8888, Host.WIDTH, Host.HEIGHT);
		assertFalse(resumed.isAlive());
		assertTrue(Host.waitForLevel(3, before));

		Host.launchAt(controller.get(), 0.01f);
		assertTrue(Host.waitFor(() -> controller.get().gameOverDialog.isShowing(), 15000));
	}

	@Test
	public void withTwoCowsTheLevelEndsOnlyWhenBothBallsHaveSettled() throws Exception
	{
		// on level 0_18 at the lowest gauge the level's ball settles well before the editor cow's,
		// which then lies still when the level ends
		Game game = Host.openGame(18, true).get();
		shadowOf(game).clickMenuItem(R.id.add_cow);
		// The editor's cow is a second type-4 object; both cows must be in the world before the
		// launch for two balls to fly.
		assertTrue(Host.waitFor(() -> Host.bodies().stream().filter(body -> ((LevelObject) body.getUserData()).type == 4).count() == 2, 5000));
		Host.launchAt(game, 0.01f);
		assertTrue(Host.waitFor(() -> GameRenderer.balls.size() == 2, 5000));
		List<PhysicsBody> balls = new ArrayList<PhysicsBody>(GameRenderer.balls);
		assertTrue(Host.waitFor(() -> GameSurfaceView.engine.phase == 4, 10000));
		// The later ball being settled at phase 4 shows that the level waited for both balls, not
		// only for the first to stop.
		assertTrue(balls.get(1).isSettled());
	}

	@Test
	public void aLevelsPageViewIsLoggedOnTheNextDispatchThoughLeftWithoutAResult() throws Exception
	{
		// The level is left by destroying the activity with no result; once the menu opens and
		// starts tracking, the level's page view appears in the log.
		Host.openGame(0, true).pause().stop().destroy();
		Host.openMenu();
		assertTrue(Host.waitFor(() -> Host.logged("page /Android/StarChi/GameView_0"), 5000));
	}
}
