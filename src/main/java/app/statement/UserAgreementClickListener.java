/*
 * Opens StatementActivity from the about screen with isUserAgreement true.
 * PrivacyPolicyClickListener starts the same activity with the flag false, so this extra is the
 * only difference between them.
 */
package app.statement;

import android.content.Intent;
import android.view.View;

import com.jalnenor.statement.AboutActivity;
import com.jalnenor.statement.StatementActivity;

public class UserAgreementClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public UserAgreementClickListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, StatementActivity.class);
        intent.putExtra("isUserAgreement", true);
        this.activity.startActivity(intent);
    }
}
