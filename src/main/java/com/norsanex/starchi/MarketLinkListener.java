/*
 * Opens the app's store listing when a dialog button is clicked, by starting an ACTION_VIEW intent
 * on a market URI.
 */
package com.norsanex.starchi;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketLinkListener implements DialogInterface.OnClickListener {
    private final Game game;

    MarketLinkListener(Game game) {
        this.game = game;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Uri uri =
                Uri.parse("market://details?id=com.example.starchi&feature=search_result");
        // The intent is started from the game activity, so the store opens on top of the game.
        game.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
