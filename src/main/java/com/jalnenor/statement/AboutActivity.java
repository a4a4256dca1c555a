/*
 * Builds the about screen. It may pin display density and font scale, then inflates the layout and
 * colours the system bars for dark or light mode. It wires the back, privacy policy, user
 * agreement and ad rows to their click listeners and shows the app version. It also mirrors the
 * "testAdMode" flag from the "statement" preferences into a switch, whose later changes go to
 * TestModeCheckListener.
 */
package com.jalnenor.statement;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.feedback.util.UiUtils;
import app.statement.AgreementManager;
import app.statement.CheckToggleListener;
import app.statement.CloseClickListener;
import app.statement.PrivacyPolicyClickListener;
import app.statement.TestModeCheckListener;
import app.statement.UserAgreementClickListener;

/**
 * 关于 页面
 */
public class AboutActivity extends Activity {

    public ImageView backButton;
    public TextView versionText;
    public LinearLayout policyLayout;
    public LinearLayout userLayout;
    public RelativeLayout adLayout;
    public Switch testAdSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The density and font-scale override runs only when AgreementManager.isTablet returns
        // false. It must come before setContentView so the layout is inflated with the changed
        // metrics.
        if (!AgreementManager.isTablet(this)) {
            Log.d("AboutActivity", "setActivityDpi");
            //按设备默认密度设置显示密度
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Both density and scaledDensity become the device's stable dpi divided by 160, so a
            // 480 dpi device gets 3.0. Text is then no longer enlarged by the user's display-size
            // setting.
            metrics.density = metrics.scaledDensity = (float) DisplayMetrics.DENSITY_DEVICE_STABLE / (float) DisplayMetrics.DENSITY_DEFAULT;
            Configuration configuration = getResources().getConfiguration();
            /*
            字体缩放固定为 1
             */
            if (configuration.fontScale != 1) {
                configuration.fontScale = 1;
                getResources().updateConfiguration(configuration, metrics);
            }
        }
        setContentView(R.layout.activity_about);


        boolean isNightMode = UiUtils.isDarkMode(this);
        // Dark mode sets only layout flags, which leaves the bar icons light. Light mode sets the
        // light-bar flags so the icons turn dark and stay readable on the light page colour.
        getWindow().getDecorView().setSystemUiVisibility(isNightMode ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        getWindow().setStatusBarColor(getColor(R.color.page_color));
        getWindow().setNavigationBarColor(getColor(R.color.page_color));

        backButton = this.findViewById(R.id.back);
        policyLayout = this.findViewById(R.id.about_policy);
        userLayout = this.findViewById(R.id.about_user);
        versionText = this.findViewById(R.id.about_version_text);
        adLayout = this.findViewById(R.id.about_ad);
        testAdSwitch = findViewById(R.id.test_ad_switch);

        backButton.setOnClickListener(new CloseClickListener(this));

        policyLayout.setOnClickListener(new PrivacyPolicyClickListener(this));
        userLayout.setOnClickListener(new UserAgreementClickListener(this));
        adLayout.setOnClickListener(new CheckToggleListener(this));

        // If getAppVersion throws, the stack trace is printed and the version text keeps whatever
        // the layout gave it.
        try {
            String version = AgreementManager.getAppVersion(this);
            versionText.setText(version);
        } catch (Exception e) {
            e.printStackTrace();
        }

        adLayout.setVisibility(View.GONE); //去掉广告设置选项


        // This is the same "statement" preferences file that MyApplication writes "appVer" into.
        SharedPreferences sp = getSharedPreferences("statement", Context.MODE_PRIVATE);
        boolean testAdMode = sp.getBoolean("testAdMode", false);

        // The stored state is applied before the listener is attached, so restoring it does not
        // fire TestModeCheckListener.
        testAdSwitch.setChecked(testAdMode);
        testAdSwitch.setOnCheckedChangeListener(new TestModeCheckListener(this));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
