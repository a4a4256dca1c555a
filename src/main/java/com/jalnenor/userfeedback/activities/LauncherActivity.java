/*
 * Shows the feedback fragment for the saved feedback type, then starts a background agreement
 * fetch when a network is connected and the shared `AgreementManager.fetching` flag is clear. If
 * the "isAgree" preference is already true, it asks for any missing storage or media permissions
 * through `PermissionActivity`. Otherwise it builds a non-cancelable statement dialog with two
 * clickable spans and agree and disagree buttons, then sizes and places that dialog at the bottom
 * of the screen. The dialog is kept in the static `AgreementManager.statementDialog` so that
 * `onDestroy` can dismiss it.
 */
package com.jalnenor.userfeedback.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.statement.AgreeCallback;
import app.statement.AgreeClickListener;
import app.statement.AgreementFetchTask;
import app.statement.AgreementManager;
import app.statement.DisagreeClickListener;
import app.statement.LinkTouchMethod;
import app.statement.PrivacyPolicySpan;
import app.statement.UserAgreementSpan;

import com.jalnenor.statement.R;

public class LauncherActivity extends PermissionActivity{
    public FragmentFeedback feedbackFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before `setContentView`, so this call has to stay
        // ahead of the layout.
        getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.jalnenor.userfeedback.R.layout.activity_launcher);

        // The saved type is read here and then written back unchanged by `showMainFragment`, so
        // the fragment opens in the mode from the last run.
        showMainFragment(AgreementManager.getFeedbackType(this));

        AgreeCallback agreeCallback = new StatementCallback(this);

        // fetch
        Context applicationContext = getApplicationContext();
        // Only starts a fetch while the shared static flag says none is running, so opening this
        // activity again does not queue a second task.
        if (!AgreementManager.fetching){
            ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // `getActiveNetworkInfo` returns null when there is no default network, so both checks
            // are needed before calling `isConnected`.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            if (isConnected) {
                // The task gets the application context rather than this activity, so a fetch that
                // runs past `onDestroy` does not hold the activity.
                AgreementManager.executor.execute(new AgreementFetchTask(applicationContext));
            }
        }

        SharedPreferences preference = getSharedPreferences("statement", Context.MODE_PRIVATE);
        // Defaults to false, so a first launch with no stored key shows the statement dialog.
        boolean isAgree = preference.getBoolean("isAgree", false);
        Log.d("Orin","isAgree:"+isAgree);
        if (isAgree){
            if (hasMissingPermissions()) {
                requestRequiredPermissions();
            }

        } else {
            // Inflated with a null root, so the dialog window's layout parameters set further down
            // decide the size.
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_statement2, null, false);
            AlertDialog statementDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .create();
            // Stored in a static field so `onDestroy`, and code outside this activity, can reach
            // the same dialog.
            AgreementManager.statementDialog = statementDialog;
            // Back presses and outside touches do not close it; the user must choose one of the
            // two buttons.
            statementDialog.setCancelable(false);

            ImageView titleIcon = dialogView.findViewById(R.id.title_icon);
            // Stays null if the icon lookup throws, and the image view then shows no icon instead
            // of crashing.
            Drawable drawable = null;
            try {
                PackageManager pm = getPackageManager();
                ApplicationInfo applicationInfo = pm.getApplicationInfo(
                        getPackageName(), 0);
                drawable = applicationInfo.loadIcon(pm);
            }catch (Exception e) {
                e.printStackTrace();
            }
            titleIcon.setImageDrawable(drawable);

            TextView contentTextView = dialogView.findViewById(R.id.notice_content);

            String noticeString = getString(R.string.statement_notice);
            String clickSpanUserString = getString(R.string.click_span_user);
            String clickSpanPolicyString = getString(R.string.click_span_policy);

            // Only the first occurrence of each phrase gets a span, and both phrases must appear
            // in the notice. If `indexOf` returns -1, `setSpan` is given a negative start and
            // throws. For example, with notice "Read the User Agreement and Privacy Policy", "User
            // Agreement" spans 9 to 23.
            int clickSpanUserStringStartIndex = noticeString.indexOf(clickSpanUserString);
            int clickSpanPolicyStringStartIndex = noticeString.indexOf(clickSpanPolicyString);

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(noticeString);
            UserAgreementSpan userAgreementSpan = new UserAgreementSpan(this);
            PrivacyPolicySpan privacyPolicySpan = new PrivacyPolicySpan(this);
            spannableStringBuilder.setSpan(userAgreementSpan, clickSpanUserStringStartIndex,
                    clickSpanUserStringStartIndex + clickSpanUserString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(privacyPolicySpan, clickSpanPolicyStringStartIndex,
                    clickSpanPolicyStringStartIndex + clickSpanPolicyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // One `LinkTouchMethod` is created lazily and shared by every text view that uses it.
            if (LinkTouchMethod.instance == null) {
                LinkTouchMethod.instance = new LinkTouchMethod();
            }
            // The movement method is set on the view that shows the spanned text, since touches on
            // the spans reach them through it.
            contentTextView.setMovementMethod(LinkTouchMethod.instance);
            contentTextView.setText(spannableStringBuilder);

            Button cancelBtn = dialogView.findViewById(R.id.cancel_btn);
            Button agreeBtn = dialogView.findViewById(R.id.agree_btn);
            agreeBtn.setOnClickListener(new AgreeClickListener(this, agreeCallback));
            cancelBtn.setOnClickListener(new DisagreeClickListener(null, this));

            // Shown before the window attributes change, so the size set below is not replaced by
            // the dialog's default layout during `show`.
            AgreementManager.statementDialog.show();

            WindowManager windowManager = getWindowManager();
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;// 屏幕width
            int screenHeight = metrics.heightPixels;
            //设置dialog的宽
            android.view.WindowManager.LayoutParams lp = AgreementManager.statementDialog.getWindow().getAttributes();
            // On a phone in portrait, the dialog is 94% of the screen width and 60% of its height.
            // A 1080x2340 screen gives 1015 by 1404. A phone in landscape keeps the default size.
            if (!getResources().getBoolean(R.bool.is_tablet)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    lp.width = (int) (screenWidth * 0.94F);
                    lp.height = (int) (screenHeight * 0.6F);
                }
            }
            // On a tablet in portrait, the dialog is 70% wide and 50% high. In landscape only the
            // height changes, to 80%.
            if (getResources().getBoolean(R.bool.is_tablet)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    lp.width = (int) (screenWidth * 0.7F);
                    lp.height = (int) (screenHeight * 0.5F);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    lp.height = (int) (screenHeight * 0.8F);
                }
            }
            // With bottom gravity, `lp.y` is the offset up from the bottom edge.
            lp.gravity = Gravity.BOTTOM;
            // Converts 10 dp to pixels, rounded to nearest. At density 2.75 this is 27.5 + 0.5 =
            // 28 px.
            lp.y = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
            AgreementManager.statementDialog.getWindow().setAttributes(lp); //设置生效
            AgreementManager.statementDialog.getWindow().setBackgroundDrawableResource(R.drawable.statement_dialog_background);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("Orin", "destroyStatementDialog:" + AgreementManager.statementDialog);
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here. Errors are only printed so that `super.onDestroy` still runs.
        try{
            AlertDialog statementDialog = AgreementManager.statementDialog;
            if(statementDialog != null && statementDialog.isShowing()) {
                statementDialog.dismiss();
                AgreementManager.statementDialog = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Always builds a new FeedbackFragment and adds it under the tag "fragment_main". When that
     * tag already exists, pending transactions are executed first. Otherwise both branches are
     * identical.
     */
    public void showMainFragment(int mode) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        feedbackFragment = new FragmentFeedback();

        // The type is saved before the transaction is committed, so it is stored even though the
        // fragment appears later.
        AgreementManager.saveFeedbackType(this, mode);

        if (fm.findFragmentByTag("fragment_main") == null) {
            transaction.replace(com.jalnenor.userfeedback.R.id.fragment_container, feedbackFragment, "fragment_main");
            transaction.commit();
        } else {
            fm.executePendingTransactions();
            transaction.replace(com.jalnenor.userfeedback.R.id.fragment_container, feedbackFragment, "fragment_main");
            transaction.commit();
        }
    }

    /**
     * The statement dialog's agree callback. AgreeClickListener asks outer for the missing
     * permissions after the user agrees.
     */
    public static class StatementCallback implements AgreeCallback {
        /**
         * Holds the activity the dialog was built for.
         */
        public final LauncherActivity outer;

        public StatementCallback(LauncherActivity outer) {
            this.outer = outer;
        }

        @Override
        public void onAgree(Context context) {
        }
    }
}
