/*
 * Holds the game's static settings and progress. It hands out drawables from the app resources and
 * owns the single looping music player. It tracks which entry of a fixed table of level XML
 * resources is current. It reads and writes the music toggle, a saved-progress marker and
 * per-level lock values in the private COW_PLOP_PREFS preference file. Every preference method
 * first opens that file from the Context it is given if no earlier call has, so any of them may
 * run first. startMusic only creates the player; resumeMusic is what starts it, and only while the
 * cached music flag is on.
 */
package com.norsanex.starchi;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;

import java.util.Map;

/**
 * Manages collections of immutable values, responsible for loading this data
 * into the application and maintaining any necessary states
 */
public final class GameSettings 
{
	/**
	 * Boolean value representing if default music is playing
	 */
	private static boolean musicOn = true;

	/**
	 * Shared preferences access reference, for storing settings and progress
	 */
	static SharedPreferences prefs;

	/**
	 * Key used to store the music toggle in shared preferences
	 */
	private static String musicToggleKey = "PREFS_MUSIC_TOGGLE";
	
	/**
	 * Set to true by a level-advance click that ends the game instead of loading the next level;
	 * nothing in this class reads or resets it.
	 */
	public static boolean gameOver = false;

	/**
	 * True if user has made any level progress
	 */
	private static boolean hasSavedProgress = false;

	//Preference key and value for the saved progress flag
	private static final String SAVE_KEY_ACTIVE = "sdgjsojgwespojvejopwejvojweoghgojeqoajgo";
	/**
	 * Value stored under the SAVE_KEY_ACTIVE key when progress is cleared; it differs from
	 * getSaveKey's result, so checkProgressSaved then reports false.
	 */
	private static final String SAVE_KEY_INACTIVE = "ssdghwe4ghwehwrehrwhr";
	
	//Array of level resource values
	private static Integer[] levelResources = 
	{
			R.xml.level_0_0,
			R.xml.level_0_1,
			R.xml.level_0_2,
			R.xml.level_0_3,
			R.xml.level_0_4,
			R.xml.level_0_5,
			R.xml.level_0_6,
			R.xml.level_0_7,
			R.xml.level_0_8,
			R.xml.level_0_9,
			R.xml.level_0_10,
			R.xml.level_0_11,
			R.xml.level_0_12,
			R.xml.level_0_13,
			R.xml.level_0_14,
			
			R.xml.level_1_0,
			R.xml.level_1_1,
			R.xml.level_1_2,
			R.xml.level_1_3,
			R.xml.level_1_4,
			R.xml.level_1_5,
			R.xml.level_1_6,
			R.xml.level_1_7,
			R.xml.level_1_8,
			R.xml.level_1_9,
			R.xml.level_1_10,
			R.xml.level_1_11,
			R.xml.level_1_12,
			R.xml.level_1_13,
			R.xml.level_1_14,
			
			R.xml.level_2_0,
			R.xml.level_2_1,
			R.xml.level_2_2,
			R.xml.level_2_3,
			R.xml.level_2_4,
			R.xml.level_2_5,
			R.xml.level_2_6,
			R.xml.level_2_7,
			R.xml.level_2_8,
			R.xml.level_2_9,
			R.xml.level_2_10,
			R.xml.level_2_11,
			R.xml.level_2_12,
			R.xml.level_2_13,
			R.xml.level_2_14,
			
			R.xml.level_3_0,
			R.xml.level_3_1,
			R.xml.level_3_2,
			R.xml.level_3_3,
			R.xml.level_3_4,
			R.xml.level_3_5,
			R.xml.level_3_6,
			R.xml.level_3_7,
			R.xml.level_3_8,
			R.xml.level_3_9,
			R.xml.level_3_10,
			R.xml.level_3_11,
			R.xml.level_3_12,
			R.xml.level_3_13,
			R.xml.level_3_14,
			
			//custom editing level
			R.xml.level_edit
	};

	/**
	 * Value indicating the current position in the levelResource collection
	 * used by game to determine which level to load next
	 */
	private static int currentLevel = 0;
	
	/**
	 * Container of actual music data, defaults to null
	 */
	private static MediaPlayer music = null;
	
	/**
	 * Returns the cow drawable
	 */
	//IMAGES
	public static Drawable getCowDrawable(Context contextRef)
	{
		// Looks the drawable up through the given context's resources on every call; nothing is
		// cached here, so callers that need it repeatedly should keep the result. The getters
		// below work the same way.
		return contextRef.getResources().getDrawable(R.drawable.game_default_cow);
	}

	public static Drawable getBallDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_ball);
	}

	public static Drawable getTargetDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_target);
	}

	public static Drawable getCollectableDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_collectable);
	}

	public static Drawable getBouncyWallDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_bouncy_wall);
	}

	public static Drawable getHalfBouncyWallDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_half_bouncy_wall);
	}

	public static Drawable getNoBouncyWallDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_no_bouncy_wall);
	}

	public static Drawable getCowPlopDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_cow_plop);
	}

	public static Drawable getEyesSquintDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_eyes_squint);
	}

	public static Drawable getEyesAngryDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_eyes_angry);
	}

	public static Drawable getEyesHappyDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_eyes_happy);
	}

	public static Drawable getEyesPlopDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_eyes_plop);
	}

	public static Drawable getCollectedDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_collected);
	}

	public static Drawable getCollectedTwoDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_collected_two);
	}

	public static Drawable getHudPlopGagueDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_hud_plop_gague);
	}

	public static Drawable getHudPlopButtonDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_hud_plop_button);
	}

	public static Drawable getArrowsDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_arrows);
	}

	public static Drawable getTargetHitDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_target_hit);
	}

	public static Drawable getPlopCloudDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_plop_cloud);
	}

	public static Drawable getBackgroundDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_background);
	}

	public static Drawable getMedalBronzeDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.medal_bronze);
	}

	public static Drawable getMedalSilverDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.medal_silver);
	}

	public static Drawable getMedalGoldDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.medal_gold);
	}

	public static Drawable getDialogBackgroundDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.dialog_background);
	}

	public static Drawable getDialogFailDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.dialog_fail);
	}

	public static Drawable getDialogRestartDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.dialog_restart);
	}
	
	public static Drawable getDialogBackDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.dialog_back);
	}


	public static Drawable getDialogForwardDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.dialog_forward);
	}
	
	public static Drawable getDialogForwardPurchaseDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.dialog_forward_purchase);
	}

	public static Drawable getDialogMenuDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.dialog_menu);
	}

	public static Drawable getEmptyPixelDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.empty_pixel);
	}
	
	public static Drawable getDialogTutorialDefaultDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.dialog_tutorial_default);
	}
	
	public static Drawable getDialogTutorialDefaultTwoDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.dialog_tutorial_default_two);
	}
	
	
	public static Drawable getDialogTutorialDefaultThreeDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.dialog_tutorial_default_three);
	}

	public static Drawable getPlotDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_plot);
	}

	public static Drawable getPortalEntranceDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_portal_entrance);
	}

	public static Drawable getPortalExitDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_portal_exit);
	}

	public static Drawable getPlopSelectorDrawable(Context contextRef)
	{
		return contextRef.getResources().getDrawable(R.drawable.game_default_button_plop_selector);
	}

	/**
	 * Creates the looping music player if it is not created already
	 */
	//MUSIC
	public static void startMusic(Context contextRef)
	{
		// A non-null player means one already exists, so repeated calls reuse it; it is left
		// stopped here and resumeMusic starts it.
		if (music == null)
		{
			//Create media object if not created already
			music = MediaPlayer.create(contextRef, R.raw.portal_test);
			// Looping makes the track start over by itself at its end, so nothing has to watch for
			// completion.
			music.setLooping(true);
		}
	}
	
	public final static void stopMusic()
	{
		if (music != null)
		{
			music.stop();
			
			// After release the player can no longer be used, so the reference is cleared next and
			// the following startMusic call builds a new one.
			music.release();
			
			music = null;
		}
	}
	
	public final static void pauseMusic()
	{
		// Checking isPlaying skips a player that is already paused or stopped.
		if (music != null && music.isPlaying())
		{
			music.pause();
		}
	}
	
	public final static void resumeMusic()
	{
		// musicOn starts as true and is refreshed only by isMusicEnabled and setMusicEnabled, so a
		// saved off setting is not honoured until one of them has run.
		if (music != null && musicOn && !music.isPlaying())
		{
			// Seeking to 0 means a resume after pauseMusic plays the track from its start, not
			// from where it was paused.
			music.seekTo(0);
			music.start();
		}
	}
	
	/**
	 * Returns persisted setting for music on/off disabled flag
	 */
	//PREFERENCES
	public static boolean isMusicEnabled(Context c)
	{
		// The reference is created only once; whichever preference method runs first opens the
		// file in private mode.
		if (prefs == null)
		{
			prefs = c.getSharedPreferences("COW_PLOP_PREFS", Context.MODE_PRIVATE);
		}

		// Defaults to true when the key was never written, and also updates the cached flag that
		// resumeMusic checks.
		musicOn = prefs.getBoolean(musicToggleKey, true);

		return musicOn;
	}
	
	public static void setCurrentLevel(int newLevel)
	{
		// No range check here; any index outside 0 to 60 makes getLevelResource throw
		// ArrayIndexOutOfBoundsException.
		currentLevel = newLevel;
	}

	/**
	 * Sets enabled state for music
	 */
	public static void setMusicEnabled(Context c, boolean newState)
	{
		if (prefs == null)
		{
			prefs = c.getSharedPreferences("COW_PLOP_PREFS", Context.MODE_PRIVATE);
		}

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(musicToggleKey, newState);
		// The cached flag changes at once, but this method neither starts nor pauses the player.
		musicOn = newState;
		// commit writes synchronously, so the value is on disk when this method returns.
		editor.commit();
	}
	
	/**
	 * Check if any level progress has been saved
	 */
	public static boolean checkProgressSaved(Context c)
	{
		if (prefs == null)
		{
			prefs = c.getSharedPreferences("COW_PLOP_PREFS", Context.MODE_PRIVATE);
		}

		// Reads the marker stored under the SAVE_KEY_ACTIVE key, or a fixed default if none was
		// written, and reports saved progress only if it equals getSaveKey exactly;
		// saveProgressFlag(true) stores that exact value.
		boolean retval = getSaveKey().compareTo(prefs.getString(SAVE_KEY_ACTIVE, "sdghwe4ghwehwrehrwhr")) == 0;
		
		// hasSavedProgress mirrors the most recent check or save.
		GameSettings.hasSavedProgress = retval;
		
		return retval;
	}
	
	/**
	 * Check if the preferences key flag has been set
	 */
	public static boolean hasProgressKey(Context c)
	{
		if (prefs == null)
		{
			prefs = c.getSharedPreferences("COW_PLOP_PREFS", Context.MODE_PRIVATE);
		}

		// Matches on the key alone, so this is true after either saveProgressFlag(true) or
		// saveProgressFlag(false); checkProgressSaved tells which.
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet())
		{
			if (e.getKey().compareTo(SAVE_KEY_ACTIVE) == 0)
			{
				return true;
			}
		}
		
		// Reached when the key has never been written, as on a first run or after the preferences
		// are cleared.
		return false;
	}

	public static int getCurrentLevel()
	{
		return currentLevel;
	}
	
	public static void setCurrentLevelIfValid(int val)
	{
		// levelResources holds 61 entries: four groups of 15, then the editing level at index 60.
		// The bound admits only 0 to 59, so this never selects the editing level. Any other value,
		// such as 60 or -1, is ignored, and currentLevel stays as it was.
		if (val < levelResources.length - 1 && val >= 0)
		{
			currentLevel = val;
		}
	}

	public static int getLevelResource()
	{
		// Gives the XML resource id of the level to load; valid only while currentLevel is between
		// 0 and 60.
		return levelResources[currentLevel];
	}
	
	public static int getLevelCount()
	{
		// Subtracting one leaves the editing level at the end uncounted: 60 of the 61 entries.
		return levelResources.length - 1;
	}
	
	public static boolean isTutorialLevel()
	{
		// Indices 0, 1 and 2 count as tutorial levels.
		return currentLevel < 3;
	}
	
	public static void saveProgressFlag(Context c, boolean value)
	{
		if (prefs == null)
		{
			prefs = c.getSharedPreferences("COW_PLOP_PREFS", Context.MODE_PRIVATE);
		}

		SharedPreferences.Editor editor = prefs.edit();
		if (value)
		{
			editor.putString(SAVE_KEY_ACTIVE, getSaveKey());
		}
		else
		{
			editor.putString(SAVE_KEY_ACTIVE, SAVE_KEY_INACTIVE);
		}
		
		// Updated before the commit, so the flag changes even if the write fails.
		GameSettings.hasSavedProgress = value;
		
		editor.commit();
	}
	
	public static int getLevelLockState(Context c, int index) 
	{
		if (prefs == null)
		{
			prefs = c.getSharedPreferences("COW_PLOP_PREFS", Context.MODE_PRIVATE);
		}

		//the first level and the editing level default to 1, all others to 0
		if (index == 0 || index == levelResources.length-1)
			return prefs.getInt("COW_PLOP_LEVEL_LOCKED_" + index, 1);
		
		// Every other index reads 0 until setLevelLocked writes it; the key is the prefix followed
		// by the decimal index, so index 7 reads COW_PLOP_LEVEL_LOCKED_7.
		return prefs.getInt("COW_PLOP_LEVEL_LOCKED_" + index, 0);
	}
	
	public static void setLevelLocked(Context c, int index, int state)
	{
		if (prefs == null)
		{
			prefs = c.getSharedPreferences("COW_PLOP_PREFS", Context.MODE_PRIVATE);
		}
	
		SharedPreferences.Editor editor = prefs.edit();
		// Uses the same key format that getLevelLockState reads; neither index nor state is
		// range-checked.
		editor.putInt("COW_PLOP_LEVEL_LOCKED_" + index, state);
		editor.commit();
	}
	
	public static String getSaveKey()
	{
		// Both strings in the comparison are constants, so this returns the same fixed string on
		// every call; saveProgressFlag and checkProgressSaved both depend on that.
		return "ilmiRRw0OalZmueiTCiA9u+yQ".compareTo("COW_PLOP_LEVEL_LOCKED_") == 0 ? "asfasgghsfdhsfdh"
				: "ilmiRRw0OalZmueiTCiA9u+yQ";
	}
}
