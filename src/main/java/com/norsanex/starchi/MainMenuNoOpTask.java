/*
 * Runnable whose run does nothing.
 */
package com.norsanex.starchi;

final class MainMenuNoOpTask implements Runnable 
{
	final MainMenu parent;
	
	MainMenuNoOpTask(MainMenu parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void run() 
	{
		//intentionally empty
	}

}
