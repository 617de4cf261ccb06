package com.norsanex.starchi;

import com.google.ads.a_2;
import com.google.ads.c_2;

final class GameAdListener implements c_2 
{

	final Game parent;
	
	GameAdListener(Game parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void a() 
	{
		Game.clearInterstitialAd(parent);
	}

	/**
	 * Only the interstitial is shown and then released. Any other ad passed in is ignored.
	 */
	@Override
	public void a(a_2 ad) 
	{
		if (ad == parent.interstitialAd)
		{
			parent.interstitialAd.a();
			Game.clearInterstitialAd(parent);
		}
	}
}
