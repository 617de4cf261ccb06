package com.norsanex.starchi;

final class AnalyticsInitTask implements Runnable 
{
	
	final GameRenderer parent;
	
	AnalyticsInitTask(GameRenderer parent)
	{
		this.parent = parent;
	}
	
	/**
	 * Same tracker setup as AnalyticsStartTask, but it tracks no page view and sends no signal.
	 */
	@Override
	public void run() 
	{	
		//init the analytics tracker in background thread
		GameRenderer.analyticsTracker = com.google.android.apps.analytics.e.a();
		GameRenderer.analyticsTracker.a("UA-00000000-0", GameRenderer.appContext);
	}
}
