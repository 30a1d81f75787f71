package biz.bramezo.newsocietyadmin.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A plain OK dialog; status picks the icon for success or failure.
 */
public class AlertDialogManager {

    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
                .setPositiveButton("OK", null)
                .show();
    }

}
