/*
 * Shows one-button alert dialogs built with the AppCompat AlertDialog.Builder, either just
 * dismissing on OK or also finishing the host Activity. The int overloads resolve string resource
 * IDs through context.getString and delegate to the String versions.
 */
package com.ixleto.thunderacc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ixleto.thunderacc.R;

public class DialogUtils {

    public static void showDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void showDialog(Context context, int title, int message) {
        showDialog(context, context.getString(title), context.getString(message));
    }

    /**
     * The dialog stays cancelable, so closing it with back or an outside touch skips the OK
     * listener and the Activity is then not finished.
     */
    public static void showFinishDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A non-Activity context has nothing to finish, so only the dialog closes.
                        if(context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .show();
    }

    public static void showFinishDialog(Context context, int title, int message) {
        showFinishDialog(context, context.getString(title), context.getString(message));
    }
}
