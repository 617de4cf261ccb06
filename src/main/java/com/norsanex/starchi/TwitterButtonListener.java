/*
 * Click listener that opens the Twitter page through MainMenu, using the activity held by its
 * setup task.
 */
package com.norsanex.starchi;

import android.view.View;

final class TwitterButtonListener implements View.OnClickListener 
{

	final MainMenuSetupTask parent;
	
	TwitterButtonListener(MainMenuSetupTask parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) 
	{
		MainMenu.openTwitterPage(parent.parent);
	}
}
