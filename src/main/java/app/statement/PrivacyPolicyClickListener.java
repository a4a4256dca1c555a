/*
 * Opens StatementActivity from the about screen with isUserAgreement false.
 * UserAgreementClickListener starts the same activity with the flag true, so this extra is the
 * only difference between the two requests.
 */
package app.statement;

import android.content.Intent;
import android.view.View;

import com.jalnenor.statement.AboutActivity;
import com.jalnenor.statement.StatementActivity;

public class PrivacyPolicyClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public PrivacyPolicyClickListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, StatementActivity.class);
        intent.putExtra("isUserAgreement", false);
        this.activity.startActivity(intent);
    }
}
