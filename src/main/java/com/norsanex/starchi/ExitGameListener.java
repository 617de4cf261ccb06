package com.norsanex.starchi;

import android.view.View;

final class ExitGameListener implements View.OnClickListener {

    private final Game game;

    ExitGameListener(Game game) {
        this.game = game;
    }

    @Override
    public final void onClick(View v) {
        // Settings cleared and dialog dismissed before finish closes the activity.
        Game.clearGameSettings();
        game.gameOverDialog.dismiss();
        game.finish();
    }
}
