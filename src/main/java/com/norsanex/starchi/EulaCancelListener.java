/*
 * Finishes the activity when the cancelable EULA dialog is cancelled, for instance by back, so
 * leaving it counts as refusal.
 */
package com.norsanex.starchi;

import android.content.DialogInterface;

final class EulaCancelListener implements DialogInterface.OnCancelListener {
    private final EulaChecker checker;

    EulaCancelListener(EulaChecker checker) {
        this.checker = checker;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        checker.activity.finish();
    }
}
