/*
 * Handles a click by opening the about screen from the feedback fragment's context. It then
 * dismisses the fragment's popup window when the fragment holds one.
 */
package app.feedback.listener;

import android.content.Intent;
import android.view.View;

import com.jalnenor.statement.AboutActivity;
import com.jalnenor.userfeedback.activities.FragmentFeedback;

public class AboutClickListener implements View.OnClickListener {

    public final FragmentFeedback feedback;

    public AboutClickListener(FragmentFeedback feedback) {
        this.feedback = feedback;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(feedback.getContext(), AboutActivity.class);
        feedback.startActivity(intent);
        // The popup may never have been created, so it is dismissed only when the field is set.
        if (feedback.popupWindow != null) feedback.popupWindow.dismiss();
    }
}
