// Stand-in for the ad SDK's interstitial, which can't be had here: every request goes unfilled.
package com.google.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd implements Ad
{
    private AdListener listener;

    public InterstitialAd(Activity activity, String adUnitId)
    {
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(AdRequest request)
    {
        Log.i("Ads", "interstitial requested: no fill");
        if (listener != null)
        {
            listener.onFailedToReceiveAd();
        }
    }

    public void show()
    {
        // never filled, so there is nothing to show
    }
}
