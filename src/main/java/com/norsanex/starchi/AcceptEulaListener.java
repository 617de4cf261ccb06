/*
 * Records EULA acceptance when the accept button is pressed, so later EulaChecker runs find the
 * flag set and build no dialog.
 */
package com.norsanex.starchi;

import android.app.Activity;
import android.content.DialogInterface;

final class AcceptEulaListener implements DialogInterface.OnClickListener {

    private final EulaChecker checker;

    AcceptEulaListener(EulaChecker checker) {
        this.checker = checker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // commit writes synchronously, and the key must match the one EulaChecker.run reads.
        checker.preferences.edit().putBoolean("eula.accepted", true).commit();
        if (checker.activity instanceof EulaActivity) {
            Activity activity = checker.activity;
        }
    }
}
