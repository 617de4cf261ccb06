package com.norsanex.starchi;

final class MusicStartTask implements Runnable 
{
	final MainMenu parent;
	MusicStartTask(MainMenu parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void run()
	{
		// Creates the player if needed, then starts it only when the cached music flag is on.
		GameSettings.startMusic(parent);
		GameSettings.resumeMusic();
	}
}
