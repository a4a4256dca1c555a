/*
 * Passes a click to the given activity's back handling; the constructor keeps only the activity,
 * not the fragment it is given.
 */
package app.feedback.listener;

import android.app.Activity;
import android.view.View;

import com.jalnenor.userfeedback.activities.FragmentFeedback;

public class BackClickListener implements View.OnClickListener {

    public final Activity activity;

    public BackClickListener(FragmentFeedback fragment, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
