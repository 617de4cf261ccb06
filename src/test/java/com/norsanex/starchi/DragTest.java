/*
 * Tests dragging level objects on the game surface: before a launch only movable objects follow a
 * finger, any editor command turns on edit mode, in which any object moves and becomes movable,
 * and after a launch nothing moves. Touches are sent in world units through Host.touch, and the
 * render thread each game starts is stopped after every test.
 */
package com.norsanex.starchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import org.jbox2d.common.Vec2;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import physics.engine.dynamics.PhysicsBody;

@RunWith(RobolectricTestRunner.class)
public class DragTest
{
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

	/**
	 * First body whose LevelObject has this type and movability; the test fails when none matches.
	 */
	private static PhysicsBody find(int type, boolean movable)
	{
		for (PhysicsBody body : Host.bodies())
		{
			LevelObject object = (LevelObject) body.getUserData();
			if (object.type == type && object.movable == movable)
			{
				return body;
			}
		}
		throw new AssertionError("no such object");
	}

	/** Drags a finger from the body's centre one world unit to the right, and lets go. */
	private static float drag(PhysicsBody body) throws InterruptedException
	{
		Vec2 from = body.getPosition();
		Host.touch(MotionEvent.ACTION_DOWN, from.x, from.y);
		// Ten steps of 0.1 world units with pauses let the game's own thread apply each move; the
		// longer wait before lifting lets the body come to rest under the finger.
		for (int step = 1; step <= 10; step++)
		{
			Host.touch(MotionEvent.ACTION_MOVE, from.x + step * 0.1f, from.y);
			Thread.sleep(50);
		}
		Thread.sleep(500);
		Host.touch(MotionEvent.ACTION_UP, from.x + 1, from.y);
		// Distance moved in x: 0 for a body that did not follow, about 1 for one that did.
		return body.getPosition().x - from.x;
	}

	@Test
	public void movableObjectsCanBeDraggedBeforeALaunchAndInEditModeAnyObject() throws Exception
	{
		// level 0_3 has a movable wall and fixed walls
		Game game = Host.openGame(3, true).get();
		PhysicsBody fixed = find(3, false);
		assertEquals(0, drag(fixed), 0);
		float moved = drag(find(3, true));
		assertTrue("moved " + moved, moved > 0.8f && moved < 1.2f);
		assertTrue("left where it was let go", find(3, true).isStatic());

		// any editor command turns edit mode on: then a fixed wall moves too, and becomes movable
		shadowOf(game).clickMenuItem(R.id.add_collectable);
		assertTrue(drag(fixed) > 0.8f);
		assertTrue(((LevelObject) fixed.getUserData()).movable);
	}

	@Test
	public void nothingMovesOnceLaunched() throws Exception
	{
		Game game = Host.openGame(3, true).get();
		Host.launchAt(game, 0.01f);
		// Phase 0 is the pre-launch phase; waiting until the engine leaves it makes sure the drag
		// below happens after the launch.
		Host.waitFor(() -> GameSurfaceView.engine.phase != 0, 2000);
		assertEquals(0, drag(find(3, true)), 0);
		assertFalse(GameSurfaceView.engine.phase == 0);
	}
}
