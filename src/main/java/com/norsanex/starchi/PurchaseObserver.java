package com.norsanex.starchi;

import android.os.Handler;

/**
 * Acts on billing answers on the menu's handler. A paid level pack is saved and stops the
 * banners; any answer ends the purchase under way and refreshes the gallery.
 */
final class PurchaseObserver 
{
	final MainMenu parent;
	private final Handler handler;
	
	PurchaseObserver(MainMenu parent, Handler handler)
	{
		this.parent = parent;
		this.handler = handler;
	}
	
	void post(final String productId, final BillingResponse response)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				onAnswer(productId, response);
			}
		});
	}
	
	void onAnswer(String productId, BillingResponse response)
	{
		if (response == BillingResponse.RESULT_OK && productId.equals("level_pack_001"))
		{
			GameSettings.saveProgressFlag(parent.getApplicationContext(), true);
			MainMenu.markAdShown(parent);
			MainMenu.clearMenuLayout(parent);
		}
		parent.levelPackLoading = false;
		if (MainMenu.levelGallery != null)
		{
			MainMenu.levelGallery.setAdapter(new LevelGalleryAdapter(parent, parent));
		}
	}
}
