/*
 * Restarts the music and logs a page view for the current level, so level 3 ends the path in
 * GameView_3, and Game.tracker must already be assigned.
 */
package com.norsanex.starchi;

final class TrackPageViewTask implements Runnable {

    private final Game game;

    TrackPageViewTask(Game game) {
        this.game = game;
    }

    @Override
    public final void run() {
        GameSettings.startMusic(game);
        GameSettings.resumeMusic();
        Game.tracker.trackPageView("/Android/StarChi/GameView_" + String.valueOf(GameSettings.getCurrentLevel()));
    }
}
