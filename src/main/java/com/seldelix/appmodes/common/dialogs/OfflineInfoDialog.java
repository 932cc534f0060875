/*
 * Its dismissal is recorded under isFirstTimeUsedActivity1, a key separate from the swipe
 * dialog's, so clearing one leaves the other untouched.
 */
package com.seldelix.appmodes.common.dialogs;

import android.app.Activity;

import niamoro.mode_femmes_rondes.R;
import utils.Utils;

/**
 * Explains that favourite models stay visible offline.
 */
public class OfflineInfoDialog extends InfoDialog {
    public OfflineInfoDialog(Activity activity) {
        super(activity, R.string.offline_info, Utils.isFirstTimeUsedActivity1);
    }
}
