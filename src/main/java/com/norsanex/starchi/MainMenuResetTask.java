/*
 * Clears the stored gallery so the next setup run rebuilds the menu views, then reloads and clears
 * menu content.
 */
package com.norsanex.starchi;

final class MainMenuResetTask implements Runnable 
{

	final MainMenu parent;
	
	MainMenuResetTask(MainMenu par)
	{
		this.parent = par;
	}
	
	@Override
	public void run() 
	{
		// A null gallery is what makes MainMenuSetupTask.run look up and wire all the menu views
		// again.
		MainMenu.levelGallery = null;
	
		MainMenu.loadDrawables(parent);
		MainMenu.clearMenuLayout(parent);
	}
}
