/*
 * Button handler that finishes the main menu activity it was built with, so a click on its dialog
 * button closes the menu.
 */
package com.norsanex.starchi;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    private final MainMenu menu;

    ExitConfirmListener(MainMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        menu.finish();
    }
}
