// Stand-in for the ad SDK's ad listener: told when no ad came, or when one was received.
package com.google.ads;

public interface AdListener
{
    void onFailedToReceiveAd();

    void onReceiveAd(Ad ad);
}
