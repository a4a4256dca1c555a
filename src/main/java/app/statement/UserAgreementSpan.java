/*
 * Clickable span for the user-agreement link in statement text. A click starts StatementActivity
 * with isUserAgreement true, and the link is drawn in a fixed color without underline.
 */
package app.statement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalnenor.statement.StatementActivity;

public final class UserAgreementSpan extends ClickableSpan {
    public final Activity activity;

    public UserAgreementSpan(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Any exception from starting the activity is printed and swallowed.
        try {
            Intent intent = new Intent(this.activity, StatementActivity.class);
            intent.putExtra("isUserAgreement", true);
            this.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setUnderlineText(false);
        // Unlike PrivacyPolicySpan, this span leaves any shadow layer on the paint in place.
        paint.setColor(Color.parseColor("#437DE2"));
    }
}
