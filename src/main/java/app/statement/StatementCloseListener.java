/*
 * Finishes the StatementActivity it was built with when the bound view is clicked.
 */
package app.statement;

import android.view.View;

import com.jalnenor.statement.StatementActivity;

public class StatementCloseListener implements View.OnClickListener {
    public final StatementActivity activity;

    public StatementCloseListener(StatementActivity statementActivity) {
        this.activity = statementActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
