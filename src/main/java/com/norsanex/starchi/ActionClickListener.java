/*
 * Passes a button click on to the current level view's launch request.
 */
package com.norsanex.starchi;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    private final Game game;

    ActionClickListener(Game game) {
        this.game = game;
    }

    @Override
    public final void onClick(View v) {
        // The click is ignored while no level view exists.
        if (Game.levelView != null) {
            Game.levelView.requestLaunch();
        }
    }
}
