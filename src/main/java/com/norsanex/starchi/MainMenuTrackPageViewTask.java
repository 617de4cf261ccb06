/*
 * Runnable that passes its menu to MainMenu.startTracking whenever a thread or handler runs it.
 */
package com.norsanex.starchi;

final class MainMenuTrackPageViewTask implements Runnable 
{
	final MainMenu parent;
	
	MainMenuTrackPageViewTask(MainMenu parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void run() 
	{
		MainMenu.startTracking(parent);
	}
}
