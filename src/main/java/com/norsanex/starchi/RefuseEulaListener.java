/*
 * Finishes the activity when the EULA is refused and leaves the acceptance flag unset, so
 * EulaChecker asks again next time.
 */
package com.norsanex.starchi;

import android.content.DialogInterface;

final class RefuseEulaListener implements DialogInterface.OnClickListener {

    private final EulaChecker checker;

    RefuseEulaListener(EulaChecker checker) {
        this.checker = checker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        checker.activity.finish();
    }
}
