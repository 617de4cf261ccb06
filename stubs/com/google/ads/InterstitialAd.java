// Stand-in for the ad SDK's interstitial, which can't be had here: every request goes unfilled.
package com.google.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd implements a_2
{
    private c_2 listener;

    public InterstitialAd(Activity activity, String adUnitId)
    {
    }

    public void a(c_2 listener)
    {
        this.listener = listener;
    }

    public void loadAd(AdRequest request)
    {
        Log.i("Ads", "interstitial requested: no fill");
        if (listener != null)
        {
            listener.a();
        }
    }

    @Override
    public void a()
    {
        // never filled, so there is nothing to show
    }
}
