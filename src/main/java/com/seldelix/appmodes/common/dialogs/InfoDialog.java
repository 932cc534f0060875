/*
 * Shows a one-button dialog with a string-resource message, and any dismissal sets the given
 * boolean preference to false. show does not read the flag, so callers decide whether to show the
 * dialog.
 */
package com.seldelix.appmodes.common.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.seldelix.appmodes.SeldelixApp;

import niamoro.mode_femmes_rondes.R;

/**
 * An intro message, shown while its flag is unset; closing it writes the flag false.
 */
class InfoDialog {
    private final Activity activity;
    /**
     * A string resource id, not text.
     */
    private final int message;
    private final String flag;

    InfoDialog(Activity activity, int message, String flag) {
        this.activity = activity;
        this.message = message;
        this.flag = flag;
    }

    public void show() {
        // OK has a null listener, so it only dismisses; the dismiss listener also runs on Back or
        // an outside tap.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(dialog -> PreferenceManager
                        .getDefaultSharedPreferences(SeldelixApp.getAppContext())
                        .edit().putBoolean(flag, false).apply())
                .show();
    }
}
