/*
 * Starts an analytics session from a worker thread and stores the tracker in GameRenderer's static
 * field.
 */
package com.norsanex.starchi;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

final class AnalyticsInitTask implements Runnable 
{
	
	final GameRenderer parent;
	
	AnalyticsInitTask(GameRenderer parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void run() 
	{	
		//init the analytics tracker in background thread
		GameRenderer.analyticsTracker = GoogleAnalyticsTracker.getInstance();
		// GameRenderer.appContext must already be set before this runs, since the session is
		// started with it.
		GameRenderer.analyticsTracker.startNewSession("UA-00000000-0", GameRenderer.appContext);
	}
}
