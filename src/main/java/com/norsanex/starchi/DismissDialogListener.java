/*
 * Closes the game's tutorial dialog when the view is clicked, so game.tutorialDialog must already
 * be set.
 */
package com.norsanex.starchi;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
    private final Game game;

    DismissDialogListener(Game game) {
        this.game = game;
    }

    @Override
    public final void onClick(View v) {
        game.tutorialDialog.dismiss();
    }
}
