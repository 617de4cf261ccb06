package com.norsanex.starchi;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Graphical view class, creates the game's renderer if one does not already
 * exist
 */
public final class GameSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback 
{

	// Reference to dedicated game processing thread
	public static Thread gameThread;

	// Reference to rendering engine
	public static GameRenderer engine;

	/**
	 * Constructor for surface view, internally creates new engine reference if
	 * one does not already exist
	 * 
	 * @param context
	 *            Application context, calling proxy
	 */
	public GameSurfaceView(Context context) 
	{
		super(context);

		// Add listeners for surface view life cycle methods
		getHolder().addCallback(this);

		// Enable keypress events flow
		setFocusable(true);

		// Create engine instance if it is not already instantiated
		if (GameSurfaceView.engine == null) 
		{
			SurfaceHolder holder = getHolder();
			Context applicationContext = getContext().getApplicationContext();
			new SurfaceHandler(this);
			// Built from this view's holder. Later views reuse this static engine and only hand it
			// a new holder in surfaceChanged.
			GameSurfaceView.engine = new GameRenderer(holder, applicationContext);
		}
	}

	// UI Integration Methods
	/**
	 * Returns the engine's serialized level state
	 */
	public static String getEngineState() 
	{
		return GameRenderer.serializeLevel();
	}

	/**
	 * Passes the UI handler to the engine
	 */
	public static void setHandler(Handler h) 
	{
		// Like the other static helpers that use engine, this needs a view to have been
		// constructed first, since engine is null until then.
		engine.setUiHandler(h);
	}

	/**
	 * Requests a launch from the engine
	 */
	public static void requestLaunch() 
	{
		engine.requestLaunch();
	}

	/**
	 * Adds a default collectable body to the engine
	 */
	public static void addDefaultCollectable() 
	{
		GameRenderer.addDefaultCollectable();
	}

	/**
	 * Removes all collectables from the engine
	 */
	public static void clearCollectables() 
	{
		GameRenderer.clearCollectables();
	}

	/**
	 * Adds a default cow body to the engine
	 */
	public static void addDefaultCow() 
	{
		GameRenderer.addDefaultCow();
	}

	/**
	 * Removes all cow bodies from the engine
	 */
	public static void clearCows() 
	{
		GameRenderer.clearCows();
	}

	/**
	 * Adds a default target body to the engine
	 */
	public static void addDefaultTarget() 
	{
		GameRenderer.addDefaultTarget();
	}

	/**
	 * Removes all target bodies from the engine
	 */
	public static void clearTargets() 
	{
		GameRenderer.clearTargets();
	}

	/**
	 * Adds a default bouncy wall to the engine
	 */
	public static void addDefaultBouncyWall() 
	{
		GameRenderer.addDefaultBouncyWall();
	}

	/**
	 * Adds a default half bouncy wall to the engine
	 */
	public static void addDefaultHalfBouncyWall() 
	{
		GameRenderer.addDefaultHalfBouncyWall();
	}

	/**
	 * Adds a default no bouncy wall to the engine
	 */
	public static void addDefaultNoBouncyWall() 
	{
		GameRenderer.addDefaultNoBouncyWall();
	}

	/**
	 * Returns whether the engine has shown the result
	 */
	public static boolean isResultShown() 
	{
		return engine.isResultShown();
	}

	/**
	 * Requests a reset from the engine
	 */
	public static void requestReset() 
	{
		engine.requestReset();
	}

	/**
	 * Tells the engine to restart the level
	 */
	public static void restartLevel() 
	{
		engine.restartLevel();
	}

	/**
	 * Returns the star count computed by the engine
	 */
	public static int computeStars() 
	{
		return engine.computeStars();
	}

	/**
	 * Enables editing in the engine
	 */
	public static void enableEditing() 
	{
		engine.enableEditing();
	}

	// Engine Thread Control Methods
	/**
	 * Signals the end of the loop and clears the thread reference without
	 * joining the thread
	 */
	public static void stopRendering() 
	{
		// Signals the loop only if a thread exists. The reference is dropped either way, so the
		// loop may still be finishing.
		if (gameThread != null) 
		{
			engine.setRunning(false);
		}

		gameThread = null;
	}

	/**
	 * Performs simple standard teardown of engine by signaling end of loop,
	 * joining rendering thread and then nulling reference
	 */
	public static void stopRenderThread() 
	{
		try 
		{
			// join waits for runGameLoop to return after the flag clears. An interrupt abandons
			// the wait, but finally still clears the reference.
			if (gameThread != null && gameThread.isAlive()) 
			{
				engine.setRunning(false);
				gameThread.join();
			}
		} 
		catch (InterruptedException e) 
		{
		} 
		finally 
		{
			gameThread = null;
		}
	}

	/**
	 * Forwards touch event handling to engine, is override method of SurfaceView
	 * class
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		return engine.onTouchEvent(event);
	}

	/**
	 * Runs on every size or format change, and each call ends the running loop thread and starts
	 * another.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{
		// register the surface holder
		engine.setSurfaceHolder(holder);

		// normalize game with screen dimensions
		engine.setScreenSize(width, height);

		// Spawn and start rendering thread
		stopRenderThread();
		gameThread = new Thread(new GameLoopTask(this));
		gameThread.start();
	}

	/**
	 * The flag is also set when a GameLoopTask is made, before its thread starts.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		engine.setRunning(true);
	}

	/**
	 * Only clears the running flag. It does not wait for the loop thread to end.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		engine.setRunning(false);
	}

}
