/*
 * Shows the EULA dialog prepared by EulaChecker on the handler's thread, and a null builder,
 * meaning already accepted, shows nothing.
 */
package com.norsanex.starchi;

import android.os.Handler;
import android.os.Message;

final class EulaHandler extends Handler {
    private final EulaChecker checker;

    EulaHandler(EulaChecker checker) {
        super();
        this.checker = checker;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (checker.dialogBuilder != null) {
            checker.dialogBuilder.create().show();
        }
    }
}
