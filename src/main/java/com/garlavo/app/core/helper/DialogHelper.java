/*
 * Static helpers for hiding the soft keyboard and for showing a one-button alert dialog. The
 * button label is read from the localization table under the key "nl.ui.ok". Both dialog methods
 * build, create and show the dialog in one call, so the context passed in must be able to host a
 * dialog.
 */
package com.garlavo.app.core.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garlavo.engine.application.manager.ConfigManager;

public class DialogHelper {

    /**
     * Hides the keyboard attached to the window that holds the given view. HIDE_NOT_ALWAYS leaves
     * the keyboard open if the user explicitly opened it.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showMessage(Context context, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling here, together with setCancelable(true), means the OK button,
                        // back and an outside tap all end the dialog the same way.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the same dialog as showMessage, but the OK click goes to the caller's listener
     * instead of a built-in cancel.
     */
    public static void showMessageWithListener(Context context, String message, DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(ConfigManager.LocalizationTable.LocalizationLookup.getString("nl.ui.ok"), listener);
        AlertDialog alert = builder.create();
        alert.show();
    }

}
