package app.feedback.listener;

import android.app.AlertDialog;
import android.view.View;

import com.jalnenor.userfeedback.activities.MainActivity;

public class ConfirmClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public ConfirmClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog dialog = activity.exitDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // Runs after the dialog closes: the entered data is cleared before back is passed to the
        // activity, which then leaves without asking again.
        activity.resetFeedbackData();
        activity.onBackPressed();
    }
}
