package com.norsanex.starchi;

import com.google.ads.Ad;
import com.google.ads.AdListener;

final class GameAdListener implements AdListener 
{

	final Game parent;
	
	GameAdListener(Game parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void onFailedToReceiveAd() 
	{
		Game.clearInterstitialAd(parent);
	}

	/**
	 * Only the interstitial is shown and then released. Any other ad passed in is ignored.
	 */
	@Override
	public void onReceiveAd(Ad ad) 
	{
		if (ad == parent.interstitialAd)
		{
			parent.interstitialAd.show();
			Game.clearInterstitialAd(parent);
		}
	}
}
