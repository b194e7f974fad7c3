/*
 * Builds and immediately shows update dialogs on the given activity through AlertDialog.Builder,
 * one forced and one offering a choice.
 */
package com.wellebex.servicegmu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * 应用更新的提示框。
 */
public class OnlineUpdateNotificationHelper {

    /**
     * 只有一个按钮、不能取消的提示框(强制更新)。
     */
    public static void alert(Activity activity, String msg, DialogInterface.OnClickListener ok, String title, String okText) {
        // Cancelable false stops the back key and outside touches from dismissing it, so the
        // positive button is the only way out.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(okText, ok)
                .show();
    }

    /**
     * 确认框。
     * @param extra 显示在消息下方的视图(如"n天内不再提示"勾选框)，可为 null
     */
    public static void confirm(Activity activity, View extra, String title, String msg, String posText,
                               DialogInterface.OnClickListener pos, String negText, DialogInterface.OnClickListener neg) {
        // This dialog keeps the builder's default cancelable setting, so it can be dismissed
        // without pressing either button, and then neither listener runs.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setView(extra)
                .setPositiveButton(posText, pos)
                .setNegativeButton(negText, neg)
                .show();
    }
}
