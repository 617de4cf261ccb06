/*
 * Drives the main menu. Creation starts the licence check, the billing setup and a loading thread.
 * Each resume shows the banner once, starts music on a thread, waits for that loading thread,
 * restores purchases and starts setup on another thread. The buttons, the level gallery and the
 * menu images live in static fields shared with static helpers that take the menu as an argument.
 * A touch anywhere reveals the level gallery in place of the start button. The purchase observer
 * is registered with the billing manager in onCreate and onStart and unregistered in onStop.
 */
package com.norsanex.starchi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class MainMenu extends Activity implements EulaActivity {

	//buttons
	static ImageButton startButton;
	static ImageButton twitterButton;
	static ImageButton facebookButton;
	static ImageButton musicToggleButton;
	
	/**
	 * Made visible by showLevelGallery; onResume gives it a new adapter after a game over.
	 */
	static Gallery levelGallery;
	
	/**
	 * Built in onCreate with the UI-thread handler and registered with BillingManager.
	 */
	static PurchaseObserver purchaseObserver;
	private Handler handler;
	BillingService billingService;
	
	//ad vars
	boolean adShown = false;
	
	/**
	 * Static so that onResume can join it; each onCreate creates and starts a new one.
	 */
	private static Thread loadingThread;
	
	//drawables
	static Drawable musicOnDrawable;
	static Drawable musicOffDrawable;
	static Drawable levelSelectDrawable;
	
	static Drawable bronzeLevelDrawable;
	static Drawable silverLevelDrawable;
	static Drawable goldLevelDrawable;
	static Drawable lockedLevelDrawable;
	static Drawable purchasingLevelDrawable;
	static Drawable marketLevelDrawable;
	
	static Drawable menuBackgroundDrawable;
	static Drawable startDrawable;
	static Drawable emptyPixelDrawable;
	static Drawable facebookDrawable;
	static Drawable twitterDrawable;
	
	//analytics API object
	GoogleAnalyticsTracker tracker;
	/**
	 * When true, the next onPause leaves the music playing and clears the flag.
	 */
	static boolean skipPause = false;
	
	/**
	 * Refreshed from the default display on every resume.
	 */
	int screenWidth;
	int screenHeight;
	
	boolean billingSupported;
	/**
	 * Set on a resume that follows a game over, when the level pack purchase is requested.
	 */
	boolean levelPackLoading = false;
	
	/**
	 * GONE, unlike INVISIBLE, also frees the start button's layout space.
	 */
	public static void showLevelGallery()
	{
		levelGallery.setVisibility(View.VISIBLE);
		startButton.setVisibility(View.GONE);
	}
	
	/**
	 * Marks the banner as already handled so that showBannerAd adds none; always returns true.
	 */
	static boolean markAdShown(MainMenu menu)
	{
		menu.adShown = true;
		return true;
	}
	
	/**
	 * Runs on every resume and adds the banner once, since it sets adShown. markAdShown, or
	 * checkProgressSaved in onCreate, leaves it out altogether.
	 */
	final void showBannerAd()
    {
    	if(!adShown)
    	{    		
		    // Create an ad.
		    AdView adView = new AdView(this, AdSize.BANNER, AdRequestFactory.adUnitId);
		 
		    // Create a layout parameter for the ad and add it to the screen.
		    LinearLayout layout = new LinearLayout(this);
		    layout.setOrientation(LinearLayout.VERTICAL);
		    layout.setGravity(Gravity.BOTTOM); 
		 
		    this.addContentView(layout,
			    new ViewGroup.LayoutParams(
			    ViewGroup.LayoutParams.FILL_PARENT,
			    ViewGroup.LayoutParams.FILL_PARENT));
		 
		    layout.addView(adView);
		    
		    // Initiate a generic request to load it with an ad.
		    AdRequest adRequest = AdRequestFactory.createAdRequest();
		    adView.loadAd(adRequest);
		    // Set only after the load starts, so later resumes skip the whole block.
		    adShown = true;
    	}
    }
	
	/**
	 * Removes every child of the relative layout, but only when adShown is true.
	 */
	static void clearMenuLayout(MainMenu menu)
	{
		if(menu.adShown)
		{
			((RelativeLayout) menu.findViewById(R.id.rel_layout)).removeAllViews();
		}
	}
	
	/**
	 * The empty-pixel background drops the default button frame, and the image follows the saved
	 * music setting.
	 */
	final void updateMusicButton()
	{
		musicToggleButton.setBackgroundDrawable(emptyPixelDrawable);
		if(GameSettings.isMusicEnabled(getApplicationContext()))
		{
			musicToggleButton.setImageDrawable(musicOnDrawable);
		} else {
			musicToggleButton.setImageDrawable(musicOffDrawable);
		}
	}
	
	/**
	 * Starts the analytics session once per menu instance, records the menu page and dispatches it
	 * at once.
	 */
	static void startTracking(MainMenu menu)
	{
		if(menu.tracker == null)
		{
			menu.tracker = GoogleAnalyticsTracker.getInstance();
			menu.tracker.startNewSession("UA-00000000-0", menu);
			menu.tracker.trackPageView("/Android/StarChi/");
			menu.tracker.dispatch();
		}
	}
	
	/**
	 * Reads through the application context's resources. Each image is fetched only while its
	 * static field is null, so it loads once per process.
	 */
	static void loadDrawables(MainMenu menu)
	{
		Resources res = menu.getApplicationContext().getResources();
		if(menuBackgroundDrawable == null)
		{
			menuBackgroundDrawable = res.getDrawable(R.drawable.menu_background);
		}
		if(startDrawable == null)
		{
			startDrawable = res.getDrawable(R.drawable.menu_start);
		}
		if(musicOnDrawable == null)
		{
			musicOnDrawable = res.getDrawable(R.drawable.menu_music_on);
		}
		if(musicOffDrawable == null)
		{
			musicOffDrawable = res.getDrawable(R.drawable.menu_music_off);
		}
		if(emptyPixelDrawable == null)
		{
			emptyPixelDrawable = res.getDrawable(R.drawable.empty_pixel);
		}
		if(facebookDrawable == null)
		{
			facebookDrawable = res.getDrawable(R.drawable.menu_facebook);
		}
		if(twitterDrawable == null)
		{
			twitterDrawable = res.getDrawable(R.drawable.menu_twitter);
		}
		if(levelSelectDrawable == null)
		{
			levelSelectDrawable = res.getDrawable(R.drawable.menu_level_select);
		}
		if(bronzeLevelDrawable == null)
		{
			bronzeLevelDrawable = res.getDrawable(R.drawable.menu_level_select_bronze);
		}
		if(silverLevelDrawable == null)
		{
			silverLevelDrawable = res.getDrawable(R.drawable.menu_level_select_silver);
		}
		if(goldLevelDrawable == null)
		{
			goldLevelDrawable = res.getDrawable(R.drawable.menu_level_select_gold);
		}
		if(lockedLevelDrawable == null)
		{
			lockedLevelDrawable = res.getDrawable(R.drawable.menu_level_select_locked);
		}
		if(purchasingLevelDrawable == null)
		{
			purchasingLevelDrawable = res.getDrawable(R.drawable.menu_level_select_purchasing);
		}
		if(marketLevelDrawable == null)
		{
			marketLevelDrawable = res.getDrawable(R.drawable.menu_level_select_market);
		}
	}
	
	/**
	 * Flips the saved setting, then stops or starts the music to match, and redraws the button.
	 */
	static void toggleMusic(MainMenu menu)
	{
		if(GameSettings.isMusicEnabled(menu.getApplicationContext()))
		{
			GameSettings.setMusicEnabled(menu.getApplicationContext(), false);
			GameSettings.stopMusic();
		} else {
			GameSettings.setMusicEnabled(menu.getApplicationContext(), true);
			GameSettings.startMusic(menu);
			GameSettings.resumeMusic();
		}
		menu.updateMusicButton();
	}
	
	/**
	 * Opens the page with a view intent and leaves the choice of app to the system.
	 */
	static void openFacebookPage(MainMenu menu)
	{
		Uri uri = Uri.parse("http://www.facebook.com/pages/ExampleStudio/100000000000000");
		menu.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	static void openTwitterPage(MainMenu menu)
	{
		Uri uri = Uri.parse("http://www.twitter.com/ExampleStudio");
		menu.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	/**
	 * Any down or up touch anywhere reveals the gallery.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent me)
	{
		switch(me.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			showLevelGallery();
			break;
		}
		
		// The event still goes through normal dispatch, so the views receive the touch as well.
		return super.dispatchTouchEvent(me);
	}
	
	/*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_menu);  
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Built on the UI thread, whose looper shows the dialog; the check runs off it.
        new Thread(new EulaChecker(PreferenceManager.getDefaultSharedPreferences(this), this)).start();
        
        // Created on the UI thread, so tasks posted to it, including the one below, run there
        // after onCreate returns.
        handler = new Handler();
        purchaseObserver = new PurchaseObserver(this, handler);
        MainMenuNoOpTask startPurchase = new MainMenuNoOpTask(this); 
        handler.post(startPurchase);
        
        billingService = new BillingService();
        billingService.setContext(this);
        
        // Registered before the billing-support check; onStart registers it again.
        BillingManager.register(purchaseObserver);
        
        billingSupported = billingService.checkBillingSupported();
        
        // Without a saved progress key, earlier purchases are restored through the billing
        // service.
        if(!GameSettings.hasProgressKey(getApplicationContext()))
        {
        	billingService.restoreTransactions();
        }
        
        // True when progress is saved, which keeps showBannerAd from adding the banner.
        adShown = GameSettings.checkProgressSaved(getApplicationContext());
        
        // onResume joins this thread, so its work finishes before the menu setup thread starts.
        loadingThread = new Thread(new MainMenuResetTask(this));
        loadingThread.start();
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	// Unbinds the billing service when the menu is destroyed.
    	billingService.unbind();
    }
	
	/**
	 * Returns true for the volume keys, which it handles itself, and false for the others. It never
	 * calls super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The confirmation cannot be cancelled, so only Yes or No closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to exit?")
				.setCancelable(false)
			    .setPositiveButton("Yes", new ExitConfirmListener(this))
			    .setNegativeButton("No", new ExitCancelListener(this));
			AlertDialog alert = builder.create();
			alert.show();  
		} 
		
		if (keyCode == KeyEvent.KEYCODE_MENU)  {
			openOptionsMenu();
		}
		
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
		
		return false;
    }
	
	@Override
	protected void onPause() {
        super.onPause();	
        if(skipPause == true)
        {
        	skipPause = false;
        } else {
        	GameSettings.stopMusic();
        }
        // The analytics queue is flushed and the session closed on every pause.
        tracker.dispatch();
        tracker.stopSession();
	}
	
    @Override
	protected void onResume() {
    	super.onResume();    	
    	// Adds the banner only on a resume that finds adShown false.
    	showBannerAd();
    	
    	Display display = getWindowManager().getDefaultDisplay(); 
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    	
    	// Music starts on its own thread while the rest of resume continues.
    	Thread musicThread = new Thread(new MusicStartTask(this));
    	musicThread.start();
    	    	
    	try {
			// Blocks the UI thread until the loading task from onCreate has finished; an interrupt
			// is printed and resume goes on.
			loadingThread.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
        
    	// Purchases are restored on every resume, not only when no progress key exists.
    	billingService.restoreTransactions();
        
        Thread setupThread = new Thread(new MainMenuSetupTask(this));
        setupThread.start();
        
        // After a game over, the gallery gets a fresh adapter and the level pack purchase is
        // requested. Clearing the flag keeps later resumes from repeating this.
        if(GameSettings.gameOver){
        	  levelPackLoading = true;
              levelGallery.setAdapter(new LevelGalleryAdapter(this, this));
              billingService.requestPurchase("level_pack_001", "1");
              GameSettings.gameOver = false;
        }
        Thread trackView = new Thread(new MainMenuTrackPageViewTask(this));
    	trackView.start();
    }
    
    @Override
    protected void onStart()
    {
      super.onStart();
      // Registers on every start, pairing with the unregister in onStop.
      BillingManager.register(purchaseObserver);
    }
    
    @Override
    protected void onStop()
    {
      super.onStop();
      BillingManager.unregister();
    }
}
