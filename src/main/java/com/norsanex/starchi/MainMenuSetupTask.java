/*
 * Looks up the main menu's views, stores them in MainMenu's static fields and attaches their click
 * listeners. It then hands off to a handler that sets the level gallery's adapter. The view wiring
 * runs only while MainMenu.levelGallery is null, so later runs reuse the stored views until
 * MainMenuResetTask clears that field. The adapter message is sent on every run, so each run
 * creates a new adapter.
 */
package com.norsanex.starchi;

import android.os.Handler;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

final class MainMenuSetupTask implements Runnable 
{
	final MainMenu parent;
	/**
	 * Made in the constructor, so it belongs to the Looper of the thread that builds this task;
	 * that thread must have one, and the adapter is set on it.
	 */
	Handler uiHandler;
	
	MainMenuSetupTask(MainMenu parent)
	{
		this.parent = parent;
		uiHandler = new MainMenuHandler(this);
	}
	
	@Override
	public void run() 
	{
		if (MainMenu.levelGallery == null)
		{
			MainMenu.levelGallery =(Gallery)parent.findViewById(R.id.gallery);
			MainMenu.levelGallery.bringToFront();
			// Hidden at first; the start button's listener calls MainMenu.showLevelGallery.
			MainMenu.levelGallery.setVisibility(View.GONE);
			// Spacing between gallery items is a tenth of the screen height, truncated to int: a
			// height of 800 gives 80 pixels.
			MainMenu.levelGallery.setSpacing((int)(parent.screenHeight * 0.1));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			MainMenu.levelGallery.setLayoutParams(params);
			
			ImageView background = (ImageView)parent.findViewById(R.id.ImageViewBackground);
			background.setImageDrawable(MainMenu.menuBackgroundDrawable);
			
			ImageButton startButton = ((ImageButton)parent.findViewById(R.id.StartButton));
			startButton.setImageDrawable(MainMenu.startDrawable);
			startButton.setBackgroundDrawable(MainMenu.emptyPixelDrawable);
			startButton.setFocusable(false);
			// The same view is looked up again and kept in the static field through which its
			// listener is attached.
			MainMenu.startButton = (ImageButton)parent.findViewById(R.id.StartButton);
			// Each listener is given this task and reaches the MainMenu activity through its
			// parent field.
			MainMenu.startButton.setOnClickListener(new StartButtonListener(MainMenuSetupTask.this));
			
			
			MainMenu.musicToggleButton =
					(ImageButton)parent.findViewById(R.id.MusicButton);
			MainMenu.musicToggleButton.bringToFront();
			// Called only after the music button is stored in MainMenu.musicToggleButton.
			parent.updateMusicButton();
			MainMenu.musicToggleButton.setOnClickListener(new MusicButtonListener(MainMenuSetupTask.this));
			
			MainMenu.facebookButton =
					(ImageButton)parent.findViewById(R.id.ButtonFacebook);
			MainMenu.facebookButton.bringToFront();
			MainMenu.facebookButton.setBackgroundDrawable(MainMenu.emptyPixelDrawable);
			MainMenu.facebookButton.setImageDrawable(MainMenu.facebookDrawable);
			MainMenu.facebookButton.setOnClickListener(new FacebookButtonListener(MainMenuSetupTask.this));
			
			MainMenu.twitterButton =
					(ImageButton)parent.findViewById(R.id.ButtonTwitter);
			MainMenu.twitterButton.bringToFront();
			MainMenu.twitterButton.setBackgroundDrawable(MainMenu.emptyPixelDrawable);
			MainMenu.twitterButton.setImageDrawable(MainMenu.twitterDrawable);
			MainMenu.twitterButton.setOnClickListener(new TwitterButtonListener(MainMenuSetupTask.this));
			
			// The gallery is kept from taking focus, as the start button is above.
			MainMenu.levelGallery.setFocusable(false);
		}

		//signal the handler to set up the gallery adapter
		uiHandler.sendEmptyMessage(0);
	}
}
