package com.norsanex.starchi;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Shows the splash image full screen. SplashThread ends the screen.
 */
public class Splash extends Activity {

    // Set the display time, in milliseconds
    protected int _splashTime = 5000; 

    // Initialize the boolean for whether or not to hold the screen.
    protected boolean holdSplash=true;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout linearLayout =new LinearLayout(this);
        linearLayout.setBackgroundResource(R.drawable.splash);
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        addContentView(linearLayout,new LayoutParams
        (LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Start the thread that ends the splash screen
        Thread splashHandler = new SplashThread(this);
        // The thread is started after the content view is added, so the image is already in place
        // while it runs.
        splashHandler.start();
    }

    /**
     * Processes splash screen touch events
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        if(evt.getAction() == MotionEvent.ACTION_DOWN) {
            // Only a touch-down clears the hold. Once it is cleared, later touches change nothing.
            holdSplash = false;
        }
        return super.onTouchEvent(evt);
    }
}
