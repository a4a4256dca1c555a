/*
 * Closes the main activity's exit dialog on click and does nothing when no dialog exists. Entered
 * data and the current screen stay in place.
 */
package app.feedback.listener;

import android.app.AlertDialog;
import android.view.View;

import com.jalnenor.userfeedback.activities.MainActivity;

public class DismissClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public DismissClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog dialog = activity.exitDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
