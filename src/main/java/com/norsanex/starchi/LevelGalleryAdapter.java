package com.norsanex.starchi;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Shows each level's state in the menu's gallery and starts the level that is tapped. The level
 * pack's levels, 30 on, wait behind the market image until the pack is bought.
 */
final class LevelGalleryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	final Context context;
	final MainMenu parent;
	
	LevelGalleryAdapter(Context context, MainMenu parent)
	{
		this.context = context;
		this.parent = parent;
		MainMenu.levelGallery.setOnItemClickListener(this);
	}
	
	private boolean isMarketLevel(int position)
	{
		return position >= 30 && !GameSettings.checkProgressSaved(context);
	}
	
	@Override
	public int getCount()
	{
		return GameSettings.getLevelCount();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group)
	{
		Drawable state;
		if (isMarketLevel(position))
		{
			state = parent.levelPackLoading ? MainMenu.purchasingLevelDrawable : MainMenu.marketLevelDrawable;
		} else {
			switch (GameSettings.getLevelLockState(context, position))
			{
			case 0:
				state = MainMenu.lockedLevelDrawable;
				break;
			case 2:
				state = MainMenu.bronzeLevelDrawable;
				break;
			case 3:
				state = MainMenu.silverLevelDrawable;
				break;
			case 4:
				state = MainMenu.goldLevelDrawable;
				break;
			default:
				state = MainMenu.levelSelectDrawable;
			}
		}
		ImageView image = new ImageView(context);
		image.setImageDrawable(state);
		image.setLayoutParams(new Gallery.LayoutParams(parent.screenHeight / 2, parent.screenHeight / 2));
		return image;
	}

	/**
	 * A market level asks for the level pack; an open level starts the game there, keeping the
	 * music through the menu's pause; a locked one does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> gallery, View view, int position, long id)
	{
		if (isMarketLevel(position))
		{
			parent.levelPackLoading = true;
			notifyDataSetChanged();
			parent.billingService.requestPurchase("level_pack_001", "1");
		} else if (GameSettings.getLevelLockState(context, position) != 0)
		{
			GameSettings.setCurrentLevelIfValid(position);
			MainMenu.skipPause = true;
			parent.startActivity(new Intent(parent, Game.class));
		}
	}
}
