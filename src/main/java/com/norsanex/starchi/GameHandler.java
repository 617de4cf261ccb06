/*
 * For any message, refreshes the game-over dialog, then shows dialog id 1 and then an ad, all on
 * the handler's thread.
 */
package com.norsanex.starchi;

import android.os.Handler;
import android.os.Message;

final class GameHandler extends Handler {
    private final Game game;

    GameHandler(Game game) {
        super();
        this.game = game;
    }

    @Override
    public final void handleMessage(Message msg) {
        game.updateGameOverDialog();
        game.showDialog(1);
        game.showAd();
    }
}
