package com.norsanex.starchi;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the EULA text from the assets.
 */
public final class EulaReader {

    /**
     * Reads the EULA text from the "EULA" file.
     *
     * @param activity The current activity.
     * @return The text inside the EULA, or an empty string if it could not be read.
     */
    static CharSequence readEulaText(Activity activity) {
        StringBuilder builder = new StringBuilder();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(
                    activity.getAssets().open("EULA")));
            String line;
            while ((line = in.readLine()) != null) {
                // readLine drops line endings; each line gets '\n', so text ends with one.
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            // Any read failure drops partial text and yields an empty message.
            return "";
        } finally {
            // Runs on both paths; in is still null if opening failed.
            closeQuietly(in);
        }
        return builder;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
