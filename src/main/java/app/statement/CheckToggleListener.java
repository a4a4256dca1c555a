/*
 * Flips the about screen's test-ad switch when the bound view is clicked. setChecked notifies any
 * change listener set on the switch.
 */
package app.statement;

import android.view.View;

import com.jalnenor.statement.AboutActivity;

public class CheckToggleListener implements View.OnClickListener {
    public final AboutActivity activity;

    public CheckToggleListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.testAdSwitch.setChecked(!this.activity.testAdSwitch.isChecked());
    }
}
