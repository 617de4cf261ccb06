/*
 * Click listener that opens the Facebook page through MainMenu, using the activity held by its
 * setup task.
 */
package com.norsanex.starchi;

import android.view.View;

final class FacebookButtonListener implements View.OnClickListener 
{
	
	final MainMenuSetupTask parent;
	
	FacebookButtonListener(MainMenuSetupTask parent)
	{
		this.parent = parent;
	}

	@Override
	public void onClick(View v) 
	{
		MainMenu.openFacebookPage(parent.parent);
	}
}
