package com.norsanex.starchi;

import android.view.View;

final class LevelAdvanceListener implements View.OnClickListener 
{

	final Game parent;
	
	LevelAdvanceListener(Game parent)
	{
		this.parent = parent;
	}
	@Override
	public void onClick(View v) 
	{
		parent.gameOverDialog.dismiss();
		
		// Level 29 ends the game unless the alternate layout is in use. With that layout, the
		// level counter keeps advancing past it.
		if (GameSettings.getCurrentLevel() >= 29 && Game.usesAltLayout == false)
		{
			GameSettings.gameOver = true;
			parent.finish();
		}
		else
		{
			//Advance the level and reset the current game
			GameSettings.setCurrentLevel(GameSettings.getCurrentLevel() + 1);
			// The level is bumped before restarting and tracking, so both of them see the new
			// level number.
			GameSurfaceView.restartLevel();
			Game.tracker.trackPageView("/Android/StarChi/GameView_" + String.valueOf(GameSettings.getCurrentLevel()));
			Game.tracker.dispatch();
			
			parent.tutorialDialog.findViewById(R.id.image);
			
			// This is checked after the increment, so it fires when moving from level 8 to level
			// 9.
			if (GameSettings.getCurrentLevel() == 9)
			{
				Game.showRateDialog(parent);
			}
				
			//if on tutorial level update the next tutorial dialog
			if (GameSettings.isTutorialLevel())
			{
				parent.updateTutorialDialog();
				parent.showDialog(3);
				
				//attempt to show an ad during the tutorial
				parent.showAd();
			}
		}
	}

}
