package com.norsanex.starchi;

import android.os.Handler;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

final class AnalyticsStartTask implements Runnable 
{

	final GameRenderer parent;
	Handler phoneHome;
	
	/**
	 * The handler binds to the looper of the thread that constructs this task, not the thread that
	 * runs it.
	 */
	AnalyticsStartTask(GameRenderer parent)
	{
		this.parent = parent;
		phoneHome = new AnalyticsHandler(this);
	}
	
	/**
	 * Sets up the tracker and loads the game's resources, then posts a completion signal.
	 */
	@Override
	public void run()
	{
		//initialize the google analytics tracker
		parent.analyticsTracker = GoogleAnalyticsTracker.getInstance();
		parent.analyticsTracker.startNewSession("UA-00000000-0", parent.appContext);
		
		//create the world and load the drawables and sounds
		GameRenderer.loadResources(parent);
		
		//signal handler to finish the processing
		phoneHome.sendEmptyMessage(0);
	}
}
