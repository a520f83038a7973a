/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), used because no
 * package registry serves that library: why a YouTubePlayerView could not hand out a player.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    /** No (or an empty) developer key was given. */
    DEVELOPER_KEY_INVALID(false);

    private final boolean userRecoverable;

    YouTubeInitializationResult(boolean userRecoverable) {
        this.userRecoverable = userRecoverable;
    }

    public boolean isUserRecoverableError() {
        return userRecoverable;
    }

    /** A dialog that explains the error; requestCode is where the real API reports the user's fix. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("YouTube player")
                .setMessage("The player could not start: " + name() + " (request " + requestCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
