/*
 * Provides a dialog dismiss callback that keeps a reference to the main activity but takes no
 * action when a dialog is dismissed.
 */
package app.feedback.listener;

import android.content.DialogInterface;

import com.jalnenor.userfeedback.activities.MainActivity;

public class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final MainActivity activity;

    public DialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
