/*
 * Closes the game-over dialog, then starts GarbageCollectTask on a new thread and passes this
 * listener to it.
 */
package com.norsanex.starchi;

import android.view.View;

final class ReloadGameListener implements View.OnClickListener {
    private final Game game;

    ReloadGameListener(Game game) {
        this.game = game;
    }

    @Override
    public final void onClick(View v) {
        game.gameOverDialog.dismiss();
        new Thread(new GarbageCollectTask(this)).start();
    }
}
