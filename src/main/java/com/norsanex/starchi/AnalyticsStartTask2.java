package com.norsanex.starchi;

final class AnalyticsStartTask2 implements Runnable {

    private final Game game;

    AnalyticsStartTask2(Game game) {
        this.game = game;
    }

    @Override
    public final void run() {
        // Sets the static tracker that TrackPageViewTask dereferences; run this first.
        Game.tracker = com.google.android.apps.analytics.e.a();
        Game.tracker.a("UA-00000000-0", game);
        Game.tracker.b();
    }
}
