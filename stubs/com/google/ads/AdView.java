// Stand-in for the ad SDK's banner, which can't be had here: a blank view that never fills.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View
{
    public AdView(Activity activity, AdSize size, String adUnitId)
    {
        super(activity);
    }

    public void loadAd(AdRequest request)
    {
        // no ad server: the banner stays blank
    }
}
