/*
 * Dismissing it clears only the isFirstTimeUsedActivity preference and leaves the offline dialog's
 * key as it was.
 */
package com.seldelix.appmodes.common.dialogs;

import android.app.Activity;

import niamoro.mode_femmes_rondes.R;
import utils.Utils;

/**
 * Explains that swiping shows the other models.
 */
public class SwipeInfoDialog extends InfoDialog {
    public SwipeInfoDialog(Activity activity) {
        super(activity, R.string.swipe_info, Utils.isFirstTimeUsedActivity);
    }
}
