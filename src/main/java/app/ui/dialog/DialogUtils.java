/*
 * Shows non-cancelable alert, confirm and progress dialogs. Each dialog is built on the calling
 * thread and shown on the activity's UI thread through UiThreads.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import app.ids.AppIds;

public class DialogUtils {

    /**
     * Single-button alert that uses the app's title and OK label from resources.
     */
    public static void showAlert(Activity activity, String message, final DialogInterface.OnClickListener listener) {
        showAlertDialog(activity, activity.getString(AppIds.titleStringId), message, activity.getString(AppIds.positiveLabelId), null, listener);
    }

    public static void showConfirm(Activity activity, String message, String positiveLabel, String negativeLabel, final DialogInterface.OnClickListener listener) {
        showAlertDialog(activity, activity.getString(AppIds.titleStringId), message, positiveLabel, negativeLabel, listener);
    }

    /**
     * One listener serves both buttons; its which argument tells them apart as
     * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. Because setCancelable(false) stops the
     * back key from dismissing the dialog, the user must press a button.
     */
    public static void showAlertDialog(Activity activity, String title, String message, String positiveLabel, String negativeLabel,
                                       final DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveLabel, listener);

        // A null negative label leaves a dialog with a single button.
        if (negativeLabel != null) {
            builder.setNegativeButton(negativeLabel, listener);
        }
        UiThreads.runOnUiThreadSafely(activity, new Runnable() {
            @Override
            public void run() {
                builder.create().show();
            }
        });
    }

    /**
     * Returns before the dialog is necessarily shown. The caller must dismiss it, because it
     * cannot be cancelled.
     */
    public static Dialog showProgress(Activity activity, String message) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);

        UiThreads.runOnUiThreadSafely(activity, new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
        return dialog;
    }
}
