/*
 * Cancels the dialog whose button was clicked, which also runs any cancel listener set on that
 * dialog.
 */
package com.norsanex.starchi;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

    private final Game game;

    CancelDialogListener(Game game) {
        this.game = game;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
