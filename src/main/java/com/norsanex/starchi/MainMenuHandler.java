/*
 * Handler that ignores message contents and, on any message, gives the static level gallery a new
 * LevelGalleryAdapter.
 */
package com.norsanex.starchi;

import android.os.Handler;
import android.os.Message;

final class MainMenuHandler extends Handler 
{

	final MainMenuSetupTask parent;
	
	MainMenuHandler(MainMenuSetupTask p)
	{
		this.parent = p;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		//setup the level gallery adapter
		MainMenu.levelGallery.setAdapter(new 
				LevelGalleryAdapter(parent.parent, parent.parent));
	}
}
