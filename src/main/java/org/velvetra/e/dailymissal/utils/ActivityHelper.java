/*
 * Dismisses a progress dialog only if it exists and is still showing.
 */
package org.velvetra.e.dailymissal.utils;

import android.app.ProgressDialog;

public class ActivityHelper {

    public static void dismissDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
