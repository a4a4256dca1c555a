/*
 * Finishes the about activity it was built with when the bound view is clicked.
 */
package app.statement;

import android.view.View;

import com.jalnenor.statement.AboutActivity;

public class CloseClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public CloseClickListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
