package com.norsanex.starchi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import physics.engine.collision.Shape;
import physics.engine.dynamics.PhysicsBody;

/**
 * The host's part that a device does and Robolectric leaves to its caller, and the waits that
 * the app's own threads need.
 */
final class Host
{
	static final int WIDTH = 800;
	static final int HEIGHT = 480;

	/** A new run: the app's settings are read afresh and no music plays. */
	static Context start()
	{
		Context context = RuntimeEnvironment.getApplication();
		// Robolectric's MediaPlayer plays only media whose length it has been told.
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.portal_test),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		GameSettings.prefs = null;
		try
		{
			// as a new process has them: the cached music flag on, no context from an earlier run
			java.lang.reflect.Field musicOn = GameSettings.class.getDeclaredField("musicOn");
			musicOn.setAccessible(true);
			musicOn.setBoolean(null, true);
			java.lang.reflect.Field gameContext = Game.class.getDeclaredField("appContext");
			gameContext.setAccessible(true);
			gameContext.set(null, null);
		} catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		GameSettings.stopMusic();
		GameSettings.gameOver = false;
		GameSettings.setCurrentLevel(0);
		return context;
	}

	/** Presses a dialog's button; the dialog hands the press on through the UI thread's queue. */
	static void press(android.app.AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a key on the activity. */
	static void key(android.app.Activity activity, int key)
	{
		activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread's queue until the condition holds, at most the given time. */
	static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return true;
			}
			if (System.currentTimeMillis() > end)
			{
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** Opens the menu and waits for its loading, setup and tracking threads. */
	static ActivityController<MainMenu> openMenu() throws InterruptedException
	{
		ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
		MainMenu menu = controller.get();
		waitFor(() -> MainMenu.levelGallery != null && MainMenu.levelGallery.getAdapter() != null
				&& menu.tracker != null, 10000);
		return controller;
	}

	/** Opens the game on a level; with a surface, its loop runs as on a device. */
	static ActivityController<Game> openGame(int level, boolean surface) throws InterruptedException
	{
		GameSettings.setCurrentLevel(level);
		List<PhysicsBody> old = GameRenderer.physicsWorld == null ? new ArrayList<PhysicsBody>() : bodies();
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
		waitFor(() -> Game.tracker != null, 5000);
		if (surface)
		{
			GameSurfaceView view = Game.levelView;
			view.surfaceCreated(view.getHolder());
			view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, WIDTH, HEIGHT);
			waitForLevel(level, old);
		}
		return controller;
	}

	/** A loop loads the level afresh on its first frame: the old level's bodies go. */
	static boolean waitForLevel(int level, List<PhysicsBody> old) throws InterruptedException
	{
		return waitFor(() -> GameRenderer.powerGaugeDrawable != null && GameRenderer.powerGaugeDrawable.getBounds().right > 0
				&& Collections.disjoint(bodies(), old)
				&& (level == GameSettings.getLevelCount() || !GameRenderer.collectables.isEmpty()), 10000);
	}

	/** Waits for the swinging gauge to show the given value, as a player does, and launches. */
	static void launchAt(Game game, float value)
	{
		waitForGauge(value);
		game.findViewById(R.id.LaunchPlop).performClick();
	}

	/** The gauge fills the bar from the bottom. */
	static void waitForGauge(float value)
	{
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end
				&& Math.abs((HEIGHT - GameRenderer.powerGaugeDrawable.getBounds().top) / (float) HEIGHT - value) > 0.005f)
		{
			Thread.onSpinWait();
		}
	}

	/** Every level object's body in the world. */
	static List<PhysicsBody> bodies()
	{
		List<PhysicsBody> found = new ArrayList<PhysicsBody>();
		for (Shape shape : GameRenderer.physicsWorld.query(GameRenderer.worldBounds))
		{
			if (shape.getBody().getUserData() instanceof LevelObject)
			{
				found.add(shape.getBody());
			}
		}
		return found;
	}

	/** A finger on the game's screen, at world coordinates. */
	static void touch(int action, float x, float y)
	{
		Game.levelView.onTouchEvent(MotionEvent.obtain(0, 0, action,
				x / 8.456f * WIDTH, HEIGHT - y / 4.914f * HEIGHT, 0));
	}

	/** The resource an image view shows. */
	static int image(View view)
	{
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	static boolean logged(String text)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
		{
			if (item.msg.contains(text))
			{
				return true;
			}
		}
		return false;
	}
}
