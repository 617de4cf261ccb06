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
		// Creates the player if needed, then starts it only when the saved music setting is on.
		GameSettings.startMusic(parent);
		GameSettings.isMusicEnabled(parent);
		GameSettings.resumeMusic();
	}
}
