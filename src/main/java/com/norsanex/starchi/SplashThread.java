package com.norsanex.starchi;

import android.content.Intent;

/**
 * Holds the splash until _splashTime has passed or a touch has cleared holdSplash, then opens
 * the main menu and ends the splash.
 */
final class SplashThread extends Thread
{
	final Splash parent;
	
	SplashThread(Splash parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void run()
	{
		try
		{
			int waited = 0;
			while (parent.holdSplash && waited < parent._splashTime)
			{
				sleep(100);
				waited += 100;
			}
		}
		catch (InterruptedException e)
		{
			// an interrupt ends the wait early
		}
		finally
		{
			parent.startActivity(new Intent(parent, MainMenu.class));
			parent.finish();
		}
	}
}
