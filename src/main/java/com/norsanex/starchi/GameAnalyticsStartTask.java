/*
 * Starts an analytics session for the game and stores the tracker in Game.tracker, where
 * TrackPageViewTask later uses it.
 */
package com.norsanex.starchi;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

final class GameAnalyticsStartTask implements Runnable {

    private final Game game;

    GameAnalyticsStartTask(Game game) {
        this.game = game;
    }

    @Override
    public final void run() {
        Game.tracker = GoogleAnalyticsTracker.getInstance();
        Game.tracker.startNewSession("UA-00000000-0", game);
        Game.tracker.dispatch();
    }
}
