/*
 * Runs one level inside an activity. A single game view is kept in a static field and reused
 * across activity instances; each creation detaches it from its old parent and restarts the level.
 * Creation caches the dialog and button images in static fields, builds the game-over and tutorial
 * dialogs from them, and hands the view a handler for this instance. Resume restarts the render
 * loop and, on tutorial levels, shows the tutorial dialog. Back and Menu refresh and show the
 * game-over dialog, and showAd puts a banner on that dialog and at intervals requests an
 * interstitial. The options menu drives editor operations on the game view while holding its
 * surface holder's lock.
 */
package com.norsanex.starchi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

//game activity; its options menu holds the level editor commands

public class Game extends Activity {

	/**
	 * Built by the first showAd call that reaches the ad branch, then only shown or hidden.
	 */
	private AdView adView;
	
	Dialog gameOverDialog;	//used for end of level and mid-level dialog for main menu, restart
	Dialog tutorialDialog;	//tutorial shown on tutorial levels
	
	//drawables
	private static Drawable launchPlopImage;
	/**
	 * These static images are fetched only while null, so the first onCreate in the process loads
	 * them and later instances of the activity reuse them.
	 */
	private static Drawable failImage;
	private static Drawable bronzeMedalImage;
	private static Drawable silverMedalImage;
	private static Drawable goldMedalImage;
	private static Drawable dialogBackground;
	private static Drawable buttonBackground;
	private static Drawable restartButtonImage;
	private static Drawable backButtonImage;
	private static Drawable forwardButtonImage;
	private static Drawable forwardButtonImageAlt;
	private static Drawable gameOverBackImage;
	private static Drawable tutorialImage;
	private static Drawable tutorialImageOne;
	private static Drawable tutorialImageTwo;
	
	//game engine
	static GameSurfaceView levelView;
	
	/**
	 * Set to the newest instance on every onCreate. Both dialogs are built on it, so it must be
	 * assigned before getGameOverDialog and getTutorialDialog run.
	 */
	private static Context activityContext;
	/**
	 * Assigned only while null, so it keeps the first instance's application context for all later
	 * settings and image lookups.
	 */
	private static Context appContext;
	
	//analytics API object
	static GoogleAnalyticsTracker tracker;
	
	public static boolean firstRun = true;
	
	public static boolean loadedFlag = true;
	
	/**
	 * Set by suppressPause and cleared by the next onPause, which then leaves the music running.
	 */
	static boolean pauseSuppressed = false;
	
	/**
	 * Recomputed from the saved-progress check in every onCreate. While it is true, showAd only
	 * hides the banner and the forward button always uses the plain image.
	 */
	static boolean usesAltLayout = false;
	
	/**
	 * Counts the showAd calls that reach the ad branch, starting at 0 for each activity instance.
	 */
	private int adCounter = 0;
	
    /**
     * Null while no interstitial is pending. showAd creates one only then, and clearInterstitialAd
     * resets it.
     */
    InterstitialAd interstitialAd;
	
    static void showRateDialog(Game game)
    {
    	// The dialog cannot be cancelled, so it closes only through Yes or No, whose listeners
    	// receive this activity.
    	AlertDialog.Builder builder = new AlertDialog.Builder(game);
    	builder.setMessage("Rate StarChi?")
    		.setCancelable(false)
    		.setPositiveButton("Yes", new MarketLinkListener(game))
    		.setNegativeButton("No", new CancelDialogListener(game));
    	builder.create().show();
    }
    
    /**
     * Sets the flag that makes the next onPause skip stopping the music, and always returns true.
     */
    static boolean suppressPause()
    {
    	pauseSuppressed = true;
    	return true;
    }
    
    /**
     * Drops the pending interstitial so that a later qualifying showAd call can request a new one;
     * always returns null.
     */
    static InterstitialAd clearInterstitialAd(Game game)
    {
    	game.interstitialAd = null;
    	return null;
    }
    
	/*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game);
        
        // The view outlives the activity in a static field. A later instance must first detach it
        // from the previous activity's layout, because a view can have only one parent; it then
        // restarts the level.
        if(levelView == null)
        {
        	levelView = new GameSurfaceView(this);
        } else {
        	((ViewGroup)levelView.getParent()).removeView(levelView);
        	levelView.restartLevel();
        }
        
        FrameLayout mainGame = (FrameLayout)findViewById(R.id.main_view);
        // Index 0 places the game view behind any other children already in this layout.
        mainGame.addView(levelView, 0);
        
        // The hardware volume keys then adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        activityContext = this;  
        
        if(appContext == null)
        {
        	appContext = getApplicationContext();
        }
        
       	usesAltLayout = GameSettings.checkProgressSaved(appContext);
        	 
        // The tracker is started on a background thread, and only while no tracker exists yet.
        if(tracker == null)
        {
        	Thread trackStart = new Thread(new GameAnalyticsStartTask(this));
        	trackStart.start();
        }       
        
        //set resources for assorted buttons and dialogs
        if(failImage == null)
        {
        	// updateGameOverDialog picks among the fail and medal images by values 1 to 4.
        	failImage = GameSettings.getDialogFailDrawable(appContext);
        }
        
        if(bronzeMedalImage == null)
        {
        	bronzeMedalImage = GameSettings.getMedalBronzeDrawable(appContext);
        }
        
        if(silverMedalImage == null)
        {
        	silverMedalImage = GameSettings.getMedalSilverDrawable(appContext);
        }
        
        if(goldMedalImage == null)
        {
        	goldMedalImage = GameSettings.getMedalGoldDrawable(appContext);
        }
        
        
        if(dialogBackground == null)
        {
        	dialogBackground = GameSettings.getDialogBackgroundDrawable(appContext);
        }
        
        if(buttonBackground == null)
        {
        	buttonBackground = GameSettings.getEmptyPixelDrawable(appContext);
        }
        
        if(restartButtonImage == null)
        {
        	restartButtonImage = GameSettings.getDialogRestartDrawable(appContext);
        }
        
        if(backButtonImage == null)
        {
        	backButtonImage = GameSettings.getDialogBackDrawable(appContext);
        }
        
        if(forwardButtonImage == null)
        {
        	forwardButtonImage = GameSettings.getDialogForwardDrawable(appContext);
        }
        
        if(forwardButtonImageAlt == null)
        {
        	forwardButtonImageAlt = GameSettings.getDialogForwardPurchaseDrawable(appContext);
        }
        
        if(gameOverBackImage == null)
        {
        	gameOverBackImage = GameSettings.getDialogMenuDrawable(appContext);
        }
        
        if(tutorialImage == null)
        {
        	tutorialImage = GameSettings.getDialogTutorialDefaultDrawable(appContext);
        }
        
        if(tutorialImageOne == null)
        {
        	tutorialImageOne = GameSettings.getDialogTutorialDefaultTwoDrawable(appContext);
        }
        
        if(tutorialImageTwo == null)
        {
        	tutorialImageTwo = GameSettings.getDialogTutorialDefaultThreeDrawable(appContext);
        }
        
        if(launchPlopImage == null)
        {
        	launchPlopImage = GameSettings.getPlopSelectorDrawable(appContext);
        }
        
        // Built here, after the images above are loaded and activityContext is set, because both
        // builders read them.
        getGameOverDialog();
        getTutorialDialog();
        
        ImageButton launchPlop = (ImageButton) this.findViewById(R.id.LaunchPlop);
        // The empty-pixel background replaces the default button frame, and FIT_XY stretches the
        // image to the button's bounds.
        launchPlop.setBackgroundDrawable(buttonBackground);
    	launchPlop.setScaleType(ScaleType.FIT_XY);
    	launchPlop.setImageDrawable(launchPlopImage);
        launchPlop.setOnClickListener(new ActionClickListener(this));
    	
        if(levelView != null)
        {
        	// The handler is replaced on each creation, so events from the reused view reach the
        	// newest instance.
        	levelView.setHandler(new GameHandler(this));
        }
    }
    
    /**
     * Builds the tutorial dialog once per activity instance and returns the cached one after that.
     * Its image starts as the first tutorial image until updateTutorialDialog changes it, and its
     * back button dismisses it.
     */
    private Dialog getTutorialDialog()
    {
    	if(tutorialDialog == null)
    	{
    		// The translucent theme lets the game show through around the dialog's layout.
    		tutorialDialog = new Dialog(activityContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    		tutorialDialog.setContentView(R.layout.dialog_level_tutorial);
    		tutorialDialog.setTitle("Tutorial Dialog");
    		// Not cancellable, so Back does not close it; only the dialog's own button does.
    		tutorialDialog.setCancelable(false);
    		
    		LinearLayout surrounding = (LinearLayout)tutorialDialog.findViewById(R.id.layout_root);
    		surrounding.setBackgroundDrawable(dialogBackground);
    		
    		ImageView image = (ImageView)tutorialDialog.findViewById(R.id.image);
        	image.setImageDrawable(tutorialImage);
        	
        	ImageButton backButton = (ImageButton)tutorialDialog.findViewById(R.id.dialog_back_button);
    		backButton.setImageDrawable(backButtonImage);
    		backButton.setBackgroundDrawable(buttonBackground);
    		backButton.setScaleType(ScaleType.FIT_XY);
    		backButton.setOnClickListener(new DismissDialogListener(this));
    	}
    	return tutorialDialog;
    }
    
    /**
     * Builds the game-over dialog once per activity instance and returns the cached one later. It
     * wires the menu, restart and advance buttons to their listeners.
     */
    private Dialog getGameOverDialog()
    {
    	if(gameOverDialog == null)
    	{
    		gameOverDialog = new Dialog(activityContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    		gameOverDialog.setContentView(R.layout.dialog_level_gameover);
    		gameOverDialog.setTitle("Game Over Dialog");
    		gameOverDialog.setCancelable(false);
    		
    		LinearLayout linearContainer = (LinearLayout)gameOverDialog.findViewById(R.id.layout_root);
    		linearContainer.setBackgroundDrawable(dialogBackground);
    		
    		ImageView image = (ImageView)gameOverDialog.findViewById(R.id.win_image);
    		// The fail image is set here only while no result is shown. Otherwise the layout's
    		// image stays until updateGameOverDialog.
    		if(!GameSurfaceView.isResultShown())
    		{
    			image.setImageDrawable(failImage);
    		}
    		
    		ImageButton mainMenu = (ImageButton)gameOverDialog.findViewById(R.id.dialog_back_button);
    		mainMenu.setBackgroundDrawable(buttonBackground);
    		mainMenu.setImageDrawable(gameOverBackImage);
    		mainMenu.setOnClickListener(new ExitGameListener(this));
    		
    		ImageButton restartGame = (ImageButton)gameOverDialog.findViewById(R.id.dialog_restart_button);
    		restartGame.setImageDrawable(restartButtonImage);
    		restartGame.setBackgroundDrawable(buttonBackground);
    		restartGame.setOnClickListener(new ReloadGameListener(this));
    		
    		ImageButton advanceLevel = (ImageButton)gameOverDialog.findViewById(R.id.dialog_forward_button);
    		// From level index 29 on, unless the alternate layout is in use, the forward button
    		// shows the purchase image instead.
    		if(GameSettings.getCurrentLevel() >= 29 && !usesAltLayout)
    		{
    			advanceLevel.setImageDrawable(forwardButtonImageAlt);
    		} else {
    			advanceLevel.setImageDrawable(forwardButtonImage);
    		}
    		advanceLevel.setBackgroundDrawable(buttonBackground);
    		// Hidden when the next level's lock state is 0 or no next level exists. For example,
    		// with 30 levels and current level 29, 30 <= 30 hides it. Only updateGameOverDialog
    		// makes it visible again.
    		if(GameSettings.getLevelLockState(activityContext, GameSettings.getCurrentLevel() + 1) == 0 || GameSettings.getLevelCount() <= GameSettings.getCurrentLevel() + 1)
    		{
    			advanceLevel.setVisibility(View.INVISIBLE);
    		}
    		advanceLevel.setOnClickListener(new LevelAdvanceListener(this));
    	}
    	return gameOverDialog;
    }
    
    /**
     * Before any dialog exists, it only hides the banner. Otherwise it shows the banner, building
     * it on the first such call, and sometimes asks for an interstitial.
     */
    final void showAd()
    {
    	if(!usesAltLayout)
    	{
    		if(gameOverDialog == null && tutorialDialog == null)
    		{
    			hideAd();
    		} else {
    		
	    		if (adView == null) {
	    			
	    		    // Create an ad.
	    		    adView = new AdView(this, AdSize.BANNER, AdRequestFactory.adUnitId);
	    		 
	    		    // Create a layout parameter for the ad and add it to the dialog.
	    		    LinearLayout layout = new LinearLayout(this);
	    		    layout.setOrientation(LinearLayout.VERTICAL);
	    		    layout.setGravity(Gravity.BOTTOM); 
	    		 
	    		    // A full-size vertical layout with bottom gravity is laid over the game-over
	    		    // dialog's content, so the banner sits at the dialog's bottom edge.
	    		    gameOverDialog.addContentView(layout,
	    			    new ViewGroup.LayoutParams(
	    			    ViewGroup.LayoutParams.FILL_PARENT,
	    			    ViewGroup.LayoutParams.FILL_PARENT));
	    		 
	    		    layout.addView(adView);
	    		    
	    		    // Initiate a generic request to load it with an ad.
	    		    adView.loadAd(new AdRequest());
	    		}
	    		
	    		adView.setVisibility(View.VISIBLE);
	    		// The counts 4, 9 and 14 pass this test, so the fifth, tenth and fifteenth calls
	    		// request an interstitial, provided the previous one has been cleared.
	    		if((adCounter % 5 == 4) && interstitialAd == null)
	    		{
	    			interstitialAd = new InterstitialAd(this, AdRequestFactory.adUnitId);
	    			
	    			AdRequest interstitialRequest = new AdRequest();
	    			
	    			// Kick off a request for an interstitial.
	    			interstitialAd.setAdListener(new GameAdListener(this));
	    			interstitialAd.loadAd(interstitialRequest);		
	    		}	
	    		adCounter++;
    		}
    	} else {
    		hideAd();
    	}
    }
    
    /**
     * Hides the banner without removing it, so showAd can make the same banner visible again.
     */
    private void hideAd()
    {
    	if(adView != null)
    	{
    		adView.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Maps the ids passed to showDialog: 1 is the game-over dialog and 3 is the tutorial; any
     * other id gives null. The activity calls this once per id and keeps the result until
     * removeDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case 1:
            dialog = getGameOverDialog();
            break;
        case 3:
        	dialog = getTutorialDialog();
        	break;
        default:
            dialog = null;
        }
        return dialog;
    }
    
    /**
     * Refreshes the result image and forward button before the dialog is shown. It does nothing
     * before the dialog exists. Star values outside 1 to 4 leave the previous image.
     */
    final void updateGameOverDialog()
    {
    	if(gameOverDialog != null)
		{
			ImageView image = (ImageView)gameOverDialog.findViewById(R.id.win_image);
			
			// The star count picks the image: 1 is fail, 2 bronze, 3 silver and 4 gold.
			int stars = levelView.computeStars();
			
			if(stars == 1)
			{
				image.setImageDrawable(failImage);
			} else if(stars == 2)
			{
				image.setImageDrawable(bronzeMedalImage);
			} else if(stars == 3)
			{
				image.setImageDrawable(silverMedalImage);
			} else if(stars == 4)
			{
				image.setImageDrawable(goldMedalImage);
			}
			
			ImageButton advanceLevel = (ImageButton)gameOverDialog.findViewById(R.id.dialog_forward_button);
			// The rules are the same as when the dialog is built, and they are repeated here
			// because the current level may have changed since then.
			if(GameSettings.getCurrentLevel() >= 29 && !usesAltLayout)
    		{
    			advanceLevel.setImageDrawable(forwardButtonImageAlt);
    		} else {
	    		advanceLevel.setImageDrawable(forwardButtonImage);
    		}
			
			if(GameSettings.getLevelLockState(activityContext, GameSettings.getCurrentLevel() + 1) == 0 || GameSettings.getLevelCount() <= GameSettings.getCurrentLevel() + 1)
			{
				advanceLevel.setVisibility(View.INVISIBLE);
			} else {
				// Needed because the builder and an earlier update can leave the button hidden.
				advanceLevel.setVisibility(View.VISIBLE);
			}
		}
    }
    
    /**
     * Picks the tutorial image from the current level. Levels 0, 1 and 2 each have their own
     * image, and any other level keeps the one already shown. Does nothing before the dialog
     * exists.
     */
    final void updateTutorialDialog()
    {
    	if(tutorialDialog != null)
		{
			ImageView image = (ImageView)tutorialDialog.findViewById(R.id.image);
			if(GameSettings.getCurrentLevel() == 0)
			{
				image.setImageDrawable(tutorialImage);
			} else if(GameSettings.getCurrentLevel() == 1)
			{
				image.setImageDrawable(tutorialImageOne);
			} else if(GameSettings.getCurrentLevel() == 2)
			{
				image.setImageDrawable(tutorialImageTwo);
			}
		}
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.level_editor_options, menu);
        // Returning true lets the inflated editor menu be shown.
        return true;
      }
    
    
    @Override
    protected void onDestroy()
    {
    	// Releases the dialogs the activity manages under ids 3 and 1, then ends the analytics
    	// session.
    	super.onDestroy();
    	
    	removeDialog(3);
    	removeDialog(1);
    	
        tracker.stopSession();
    	
    }
    
    /**
     * Back and Menu open the game-over dialog and return false, and Back also shows the ad. Volume
     * keys adjust the music stream directly and are reported handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;    	

    	if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			updateGameOverDialog();
			showDialog(1);
			showAd();
		} else if (keyCode == KeyEvent.KEYCODE_MENU)  {
			updateGameOverDialog();
			showDialog(1);
		} else {
			// The volume keys select the music stream again and change it by one step, with the
			// system volume display shown.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)  {
				this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)  {
				this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				return true;
			}
			// Other keys go to the default handling, and its result is returned.
			result = super.onKeyDown(keyCode, event);
		}
    	
    	return result;
    }
    
	/**
	 * enableEditing runs for every item, including ones passed to the default branch.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		//called when options item selected, reroutes to appropriate level editor methods
		
		levelView.enableEditing();
		
		boolean validOption = true;
		
		// The editor changes the engine's object lists, which the game thread walks while it
		// holds the surface holder's lock.
		synchronized (levelView.getHolder())
		{
			switch(item.getItemId()) {
			case R.id.run_level:
				levelView.requestLaunch();
				break;
			case R.id.clear_cows:
				levelView.clearCows();
				break;
			case R.id.clear_targets:
				levelView.clearTargets();
				break;
			case R.id.clear_collectables:
				levelView.clearCollectables();
				break;
			case R.id.add_cow:
				levelView.addDefaultCow();
				break;
			case R.id.add_target:
				levelView.addDefaultTarget();
				break;
			case R.id.add_collectable:
				levelView.addDefaultCollectable();
				break;
			case R.id.add_bouncy_wall:
				levelView.addDefaultBouncyWall();
				break;
			case R.id.add_half_bouncy_wall:
				levelView.addDefaultHalfBouncyWall();
				break;
			case R.id.add_no_bounce_wall:
				levelView.addDefaultNoBouncyWall();
				break;
			// Sends the current engine state as the message text, through whichever app accepts a
			// send intent.
			case R.id.email_level:
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/html");
			
			    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, 
			        new String[]{"levels@studio.example"});
			    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
			        "Cow Plop Portal Level");
			    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
			        levelView.getEngineState());
		    
			    startActivity(emailIntent);
			
				break;
			default:
				// Unknown ids fall back to the base handling, and its result becomes the return
				// value.
				validOption = super.onOptionsItemSelected(item);
				break;
			}
		}
		
		return validOption;
	}

	/**
	 * Rendering stops on every pause, which waits for the loop thread to end, and starts again on
	 * resume. Music keeps playing only for the single pause that follows suppressPause.
	 */
	@Override
	protected void onPause() {
        super.onPause();
        levelView.stopRenderThread();
        
        if(pauseSuppressed == true)
        {
        	pauseSuppressed = false;
        } else {
        	GameSettings.stopMusic();
        }
	}
    
    @Override
	protected void onResume() {
    	super.onResume();    	
    	// Stopping first ends any loop still running, so the new loop does not run beside an old
    	// one.
    	levelView.stopRenderThread();    	
    	// A pause stops the loop. Where the surface stays shown, no surfaceChanged follows, so
    	// resume starts the loop again.
    	if(levelView.isShown())
    	{
    		GameSurfaceView.gameThread = new Thread(new GameLoopTask(levelView));
    		GameSurfaceView.gameThread.start();
    	}
    	// The page view is reported on its own thread.
    	Thread trackView = new Thread(new TrackPageViewTask(this));
    	trackView.start();   	
    	
    	// On tutorial levels the image is chosen before the dialog is shown, and the banner is
    	// shown together with it.
    	if(GameSettings.isTutorialLevel())
    	{
    		updateTutorialDialog();
			showDialog(3);
			showAd();
    	}
    }
	
	/**
	 * Adds nothing to the state the base class saves.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
}
