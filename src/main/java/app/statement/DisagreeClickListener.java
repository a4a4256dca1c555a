/*
 * Closes the shared statement dialog when the user declines, and stores no consent. Without a
 * callback it finishes the activity; otherwise it only calls the callback's onDisagree.
 */
package app.statement;

import android.app.Activity;
import android.view.View;

public final class DisagreeClickListener implements View.OnClickListener {

    public final DisagreeCallback listener;
    public final Activity activity;

    public DisagreeClickListener(
            DisagreeCallback disagreeCallback,
            Activity activity) {
        this.listener = disagreeCallback;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // statementDialog must be assigned before this click, or this line throws
        // NullPointerException.
        AgreementManager.statementDialog.dismiss();
        if (this.listener == null)
            this.activity.finish();
        else
            this.listener.onDisagree();
    }
}
