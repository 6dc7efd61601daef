package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/** Stand-in for the HSP platform's dialogs: a two-button alert and one progress dialog, on the game activity. */
public class DialogManager {
    private static ProgressDialog progress;

    public static void showAlertDialogWithOkCancelButton(final String message, final String okText,
            final DialogInterface.OnClickListener ok, final String cancelText,
            final DialogInterface.OnClickListener cancel, final DialogInterface.OnCancelListener onCancel) {
        UiThreadUtil.runOnUiThread(() -> new AlertDialog.Builder(ResourceUtil.getActivity())
                .setMessage(message)
                .setPositiveButton(okText, ok)
                .setNegativeButton(cancelText, cancel)
                .setOnCancelListener(onCancel)
                .show());
    }

    public static void showProgressDialog(final Activity activity, final String message) {
        UiThreadUtil.runOnUiThread(() -> {
            if (progress != null) {
                progress.dismiss();
            }
            progress = ProgressDialog.show(activity, null, message);
        });
    }

    public static void closeProgressDialog() {
        UiThreadUtil.runOnUiThread(() -> {
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
        });
    }
}
