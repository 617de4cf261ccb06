/*
 * Checks the stored acceptance flag and, when it is unset, builds the EULA dialog that EulaHandler
 * then shows. The accept, refuse and cancel listeners read activity and preferences back from this
 * object.
 */
package com.norsanex.starchi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Handler;

/**
 * Helper class to check for EULA acceptance.
 */
final class EulaChecker implements Runnable {
    final Activity activity;
    final SharedPreferences preferences;
    Handler handler;
    AlertDialog.Builder dialogBuilder;

    EulaChecker(SharedPreferences preferences, Activity activity) {
        this.preferences = preferences;
        this.activity = activity;
        // A no-argument Handler binds to the looper of the constructing thread, so the dialog
        // appears there even when run executes on another thread.
        handler = new EulaHandler(this);
    }

    @Override
    public final void run() {
        if (!preferences.getBoolean("eula.accepted", false)) {
            dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(R.string.eula_title);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setPositiveButton(R.string.eula_accept,
                    new AcceptEulaListener(this));
            dialogBuilder.setNegativeButton(R.string.eula_refuse,
                    new RefuseEulaListener(this));
            dialogBuilder.setOnCancelListener(
                    new EulaCancelListener(this));
            dialogBuilder.setMessage(EulaReader.readEulaText(activity));
        }
        // The message is sent even when the EULA is accepted, and the handler then finds no
        // builder and does nothing.
        handler.sendEmptyMessage(0);
    }
}
