/*
 * Keeps at most one progress dialog in a static field; each show dismisses the previous one first,
 * so callers only call dismissProgressDialog when loading ends.
 */
package com.wellebex.quotationbase.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 加载中的进度框，同一时间只显示一个
 */
public class QIINotificationHelper {
    private static ProgressDialog sProgressDialog;

    /**
     * 在 activity 上显示进度框（message 为空时只显示进度）；没有 activity 时不显示
     */
    public static void showProgressDilalog(Activity activity, String message, boolean cancelable) {
        // Dismissing before the activity check means a call with a null or finishing activity
        // still closes the old dialog.
        dismissProgressDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sProgressDialog = new ProgressDialog(activity);
        sProgressDialog.setMessage(message);
        sProgressDialog.setCancelable(cancelable);
        sProgressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (sProgressDialog != null) {
            if (sProgressDialog.isShowing()) {
                sProgressDialog.dismiss();
            }
            // The field is cleared even when the dialog had already stopped showing, so it no
            // longer refers to the old activity's dialog.
            sProgressDialog = null;
        }
    }
}
