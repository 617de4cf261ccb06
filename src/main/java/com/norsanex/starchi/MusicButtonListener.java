/*
 * Click listener that toggles music through MainMenu, passing the activity held by its setup task.
 */
package com.norsanex.starchi;

import android.view.View;

final class MusicButtonListener implements View.OnClickListener 
{

	final MainMenuSetupTask parent;
	
	MusicButtonListener(MainMenuSetupTask parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) 
	{
		MainMenu.toggleMusic(parent.parent);
	}
}
