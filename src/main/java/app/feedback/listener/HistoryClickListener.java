/*
 * Handles a click by starting the history screen from the feedback fragment's context. It then
 * dismisses the fragment's popup window when the fragment holds one.
 */
package app.feedback.listener;

import android.content.Intent;
import android.view.View;

import com.jalnenor.userfeedback.activities.FragmentFeedback;
import com.jalnenor.userfeedback.activities.HistoryActivity;

public class HistoryClickListener implements View.OnClickListener {

    public final FragmentFeedback feedback;

    public HistoryClickListener(FragmentFeedback feedback) {
        this.feedback = feedback;
    }

    @Override
    public void onClick(View v) {
        // A fragment's getContext returns null once it is detached, so this relies on the click
        // arriving while the fragment is attached.
        Intent intent = new Intent(feedback.getContext(), HistoryActivity.class);
        feedback.startActivity(intent);
        if (feedback.popupWindow != null) feedback.popupWindow.dismiss();
    }
}
