/*
 * Clickable span for the privacy-policy link in statement text. A click starts StatementActivity
 * with isUserAgreement false. Drawing uses a fixed link color with no underline or shadow.
 */
package app.statement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalnenor.statement.StatementActivity;

public final class PrivacyPolicySpan extends ClickableSpan {
    public final Activity activity;

    public PrivacyPolicySpan(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            // Any exception from starting the activity is printed and swallowed, so a tap on the
            // link does not propagate an error.
            Intent intent = new Intent(this.activity, StatementActivity.class);
            intent.putExtra("isUserAgreement", false);
            this.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        // The same color LinkTouchMethod restores on release.
        paint.setColor(Color.parseColor("#437DE2"));
        paint.setUnderlineText(false);
        paint.clearShadowLayer();
    }
}
