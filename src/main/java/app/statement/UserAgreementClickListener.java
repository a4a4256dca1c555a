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
        // Sends isUserAgreement=true; the privacy policy opener uses the same key with false.
        final Intent intent2;
        (intent2 = new Intent(this.activity, StatementActivity.class)).putExtra("isUserAgreement", true);
        this.activity.startActivity(intent2);
    }
}
