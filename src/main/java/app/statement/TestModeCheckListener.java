/*
 * Saves the about screen's test-ad switch state as the testAdMode flag in the statement
 * preferences on every change. That includes changes made through setChecked, as
 * CheckToggleListener does.
 */
package app.statement;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.jalnenor.statement.AboutActivity;

public class TestModeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final AboutActivity activity;

    public TestModeCheckListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        // commit() writes synchronously, so the value is stored before this returns.
        final SharedPreferences.Editor edit = this.activity.getSharedPreferences("statement", Context.MODE_PRIVATE).edit();
        edit.putBoolean("testAdMode", isChecked);
        // commit() returns only after the flag is written.
        edit.commit();
    }
}
