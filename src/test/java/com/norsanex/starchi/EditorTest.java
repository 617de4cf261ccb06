/*
 * Tests the level editor on level 60 through the editor's menu commands: adding each kind of
 * object, emailing the level as XML text, clearing objects by kind, running the edited level, and
 * how strongly each wall kind bounces a ball. Object kinds are read back from the LevelObject user
 * data of the world's bodies, and the render thread is stopped after every test.
 */
package com.norsanex.starchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import physics.engine.dynamics.PhysicsBody;

@RunWith(RobolectricTestRunner.class)
public class EditorTest
{
	private static final int EDIT_LEVEL = 60;

	@Before
	public void setUp()
	{
		Host.start();
	}

	@After
	public void tearDown()
	{
		GameSurfaceView.stopRenderThread();
	}

	/** The types of the objects in the level, in order. */
	private static String types() throws InterruptedException
	{
		// The sleep gives the game thread time to apply the queued menu commands; sorting makes
		// the result independent of body order.
		Thread.sleep(300);
		int[] types = Host.bodies().stream().mapToInt(body -> ((LevelObject) body.getUserData()).type).sorted().toArray();
		return Arrays.toString(types);
	}

	@Test
	public void editorAddsClearsRunsAndEmailsTheLevel() throws Exception
	{
		Game game = Host.openGame(EDIT_LEVEL, true).get();
		int[] adds = {R.id.add_collectable, R.id.add_bouncy_wall, R.id.add_half_bouncy_wall,
				R.id.add_no_bounce_wall, R.id.add_cow, R.id.add_target};
		for (int item : adds)
		{
			shadowOf(game).clickMenuItem(item);
		}
		assertEquals("[0, 1, 2, 3, 4, 5]", types());

		shadowOf(game).clickMenuItem(R.id.email_level);
		Intent mail = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String level = mail.getStringExtra(Intent.EXTRA_TEXT);
		// A cow added by the editor is written at 25, 25, sized 10 by 10, with angle 0 and m 0.
		assertTrue(level, level.contains("<cow><x>25.0</x><y>25.0</y><w>10.0</w><h>10.0</h><a>0.0</a><m>0</m></cow>"));
		assertTrue(level.contains("<collectable>") && level.contains("<target>") && level.contains("<bouncy_wall>")
				&& level.contains("<half_bouncy_wall>") && level.contains("<no_bouncy_wall>"));

		// Clearing collectables removes type 0, and clearing cows and targets removes 4 and 5,
		// which leaves the three wall types.
		shadowOf(game).clickMenuItem(R.id.clear_collectables);
		assertEquals("[1, 2, 3, 4, 5]", types());
		shadowOf(game).clickMenuItem(R.id.clear_cows);
		shadowOf(game).clickMenuItem(R.id.clear_targets);
		assertEquals("[1, 2, 3]", types());

		// the editor's cow sits inside its target, so a run hits at once
		shadowOf(game).clickMenuItem(R.id.add_cow);
		shadowOf(game).clickMenuItem(R.id.add_target);
		// Called here only to wait until both adds have taken effect before the run.
		types();
		shadowOf(game).clickMenuItem(R.id.run_level);
		assertTrue(Host.waitFor(() -> GameSurfaceView.engine.isResultShown(), 5000));
	}

	/** Drops a ball on the editor's wall of one kind; returns how fast it rebounds, as a share. */
	private static float bounce(Game game, int wall) throws InterruptedException
	{
		GameSurfaceView.restartLevel();
		Thread.sleep(200);
		shadowOf(game).clickMenuItem(wall);
		types();
		Host.waitForGauge(0.01f);
		// No launch: once the gauge reads 0.01, a body is queued at 2.2, 3.3, and the loop spins
		// until the game thread has made it a ball.
		GameRenderer.addPendingBody(2.2f, 3.3f);
		while (GameRenderer.balls.isEmpty())
		{
			Thread.onSpinWait();
		}
		PhysicsBody ball = (PhysicsBody) GameRenderer.balls.peek();
		float fall = 0;
		float rise = 0;
		// For 1.2 s, fall keeps the most negative vertical speed until any upward speed is seen;
		// rise keeps the fastest upward speed once the fall has passed -1. Falling at -5 and
		// rising at 4 gives 4 / 5 = 0.8.
		long end = System.currentTimeMillis() + 1200;
		while (System.currentTimeMillis() < end)
		{
			float vy = ball.getLinearVelocity().y;
			fall = rise > 0 ? fall : Math.min(fall, vy);
			rise = fall < -1 ? Math.max(rise, vy) : rise;
		}
		return rise / -fall;
	}

	@Test
	public void wallsBounceByTheirKind() throws Exception
	{
		Game game = Host.openGame(EDIT_LEVEL, true).get();
		float bouncy = bounce(game, R.id.add_bouncy_wall);
		float half = bounce(game, R.id.add_half_bouncy_wall);
		float none = bounce(game, R.id.add_no_bounce_wall);
		assertTrue("bouncy " + bouncy, bouncy > 1.3f);
		assertTrue("half " + half, half > 0.7f && half < 1.0f);
		assertTrue("none " + none, none < 0.1f);
	}
}
