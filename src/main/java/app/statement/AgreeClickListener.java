/*
 * Records the user's consent when the agree button is clicked, closes the shared statement dialog,
 * and then asks for any permissions still missing if a callback was supplied. The consent flag
 * goes into the "statement" preferences. The fetch task and the test-mode switch use that same
 * preferences file.
 */
package app.statement;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.jalnenor.userfeedback.activities.LauncherActivity;

public final class AgreeClickListener implements View.OnClickListener {

    public final Activity activity;
    public final AgreeCallback listener;

    public AgreeClickListener(
            Activity activity,
            AgreeCallback callback) {
        this.activity = activity;
        this.listener = callback;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences pref = this.activity.getSharedPreferences(
                "statement",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isAgree", true);
        // commit() writes synchronously, so the flag is stored before the dialog closes and the
        // permission request starts.
        editor.commit();
        AgreementManager.statementDialog.dismiss();
        if (this.listener != null) {
            // The callback must be the launcher's StatementCallback. Any other AgreeCallback makes
            // this cast throw ClassCastException.
            LauncherActivity.StatementCallback launcherCallback = (LauncherActivity.StatementCallback) this.listener;
            // The missing permissions are requested only when some are missing.
            if (launcherCallback.outer.hasMissingPermissions()) {
                launcherCallback.outer.requestRequiredPermissions();
            }
        }
    }
}
