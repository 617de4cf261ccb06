/*
 * Click listener that asks MainMenu to show the level gallery, which setup leaves hidden.
 */
package com.norsanex.starchi;

import android.view.View;

final class StartButtonListener implements View.OnClickListener 
{

	final MainMenuSetupTask parent;
	
	StartButtonListener(MainMenuSetupTask parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) 
	{
		MainMenu.showLevelGallery();
	}
}
