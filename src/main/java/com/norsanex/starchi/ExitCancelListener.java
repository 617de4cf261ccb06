/*
 * Button handler that cancels the dialog it is attached to and leaves the menu activity running,
 * whichever button was pressed.
 */
package com.norsanex.starchi;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {
    private final MainMenu menu;

    ExitCancelListener(MainMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
