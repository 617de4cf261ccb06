package com.norsanex.starchi;

import android.view.View;

final class ExitGameListener implements View.OnClickListener {

    private final Game game;

    ExitGameListener(Game game) {
        this.game = game;
    }

    @Override
    public final void onClick(View v) {
        // The music is kept through the pause, and the dialog dismissed before finish closes the
        // activity.
        Game.suppressPause();
        game.gameOverDialog.dismiss();
        game.finish();
    }
}
