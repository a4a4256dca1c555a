/*
 * Shows either the privacy policy or the user agreement in a WebView, chosen by the boolean
 * "isUserAgreement" extra. onCreate applies the same density and font-scale pinning as the about
 * screen, colours the bars and finds the views. onStart sets the title and calls loadContent, so
 * the page is loaded again each time the activity becomes visible. loadContent prefers an HTML
 * file in the app's files directory over the bundled asset. In light mode it loads that source by
 * URL; in dark mode it reads the text, swaps the light background CSS for black with white text,
 * and loads the string.
 */
package com.jalnenor.statement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.feedback.util.UiUtils;
import app.statement.AgreementManager;
import app.statement.StatementCloseListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 隐私政策、用户协议 页面
 */
public class StatementActivity extends Activity {

    public ImageView backButton;
    public WebView webView;
    public TextView titleView;


    /**
     * Needs webView to be set, so it may only run after onCreate, as onStart does.
     */
    @SuppressLint("NewApi")
    public final void loadContent(boolean isUserAgreement) {
        //网页背景色
        webView.setBackgroundColor(this.getColor(R.color.page_background));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        // A wide viewport combined with overview mode lays the page out at its own width, then
        // zooms out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setJavaScriptEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false); //支持缩放，默认为true。
        webSettings.setLoadWithOverviewMode(true);

        /**
         * 根据DPI调整缩放
         */
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        // 屏幕密度
        int mDensity = mDisplayMetrics.densityDpi;
        Log.d("Mira", "densityDpi = " + mDensity );
        // Only these exact dpi buckets are matched. For example, 240 (HIGH), 320 (XHIGH) and 213
        // (TV) get FAR, 120 (LOW) gets CLOSE, and any other value such as 480 falls to MEDIUM.
        if (mDensity == DisplayMetrics.DENSITY_HIGH) {//FAR 为150%
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if(mDensity == DisplayMetrics.DENSITY_XHIGH){
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if(mDensity == DisplayMetrics.DENSITY_TV){
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            //web 字体缩放适配
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        /**
         *  web 字体缩放适配
         */
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        /**
         * 链接在当前 WebView 内打开
         */
        webView.setWebViewClient(new WebViewClient());

        /**
         * 加载本地网页
         */
        String path = null;
        // path stays null when the downloaded file is absent, and null selects the bundled asset
        // below.
        if (isUserAgreement) {
            File file = new File(this.getFilesDir(), "user_agreement.html");
            if (file.exists()) {
                path = file.getAbsolutePath();
            }
        } else {
            File file = new File(this.getFilesDir(), "privacy.html");
            if (file.exists()) {
                path = file.getAbsolutePath();
            }
        }

        boolean isNightMode = UiUtils.isDarkMode(this);

        Log.d("Mira", "isNightMode:" + isNightMode  + " isUserAgreement:" + isUserAgreement  + " path:" + path );

        if (isNightMode) { //夜间模式

            String html = null;
            try {
                // The asset stream is opened first as the fallback. It is closed and swapped for
                // the getFilesDir() file when that file exists.
                InputStream in = null;
                if (isUserAgreement) {
                    in = getResources().getAssets().open("locale_user.html");
                } else {
                    in = getResources().getAssets().open("locale_privacy.html");
                }

                if (path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        in.close();
                        in = new FileInputStream(file);
                        Log.d("Mira", "htmlFile exits");
                    }
                }

                // readLine strips line terminators, so each line is appended with "\n" to keep the
                // page's line structure. A last line without a newline gains one. The reader uses
                // a 16 KiB buffer.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in), 16 * 1024);
                StringBuilder stringBuilder = new StringBuilder();
                String content;
                while ((content = bufferedReader.readLine()) != null) {
                    stringBuilder.append(content+"\n");
                }

                String text = stringBuilder.toString();
                in.close();
                bufferedReader.close();

                // Only the exact text "background: #F4F3F9;" is matched, and every occurrence is
                // replaced. A rule written with other spacing or letter case leaves the page
                // light.
                html = text.replace("background: #F4F3F9;", "background: #000000;color:#FFFFFF;");
            } catch (Exception e){
                e.printStackTrace();
            }

            // The HTML is passed as a string with a null base URL, declared as UTF-8 text/html.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        } else {

            if (path != null) {
                webView.loadUrl("file://" + path);
            } else {
                if (isUserAgreement) {
                    webView.loadUrl("file:///android_asset/locale_user.html");
                } else {
                    webView.loadUrl("file:///android_asset/locale_privacy.html");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!AgreementManager.isTablet(this)) {
            //按设备默认密度设置显示密度
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            metrics.density = metrics.scaledDensity = (float) DisplayMetrics.DENSITY_DEVICE_STABLE / (float) DisplayMetrics.DENSITY_DEFAULT;
            Configuration configuration = getResources().getConfiguration();
            if (configuration.fontScale != 1) {
                configuration.fontScale = 1;
                getResources().updateConfiguration(configuration, metrics);
            }
        }

        setContentView(R.layout.activity_statement);

        boolean isNightMode = UiUtils.isDarkMode(this);
        getWindow().getDecorView().setSystemUiVisibility(isNightMode ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        getWindow().setStatusBarColor(getColor(R.color.page_color));
        getWindow().setNavigationBarColor(getColor(R.color.page_color));

        titleView = this.findViewById(R.id.title);
        backButton = this.findViewById(R.id.back);
        webView = this.findViewById(R.id.statement_web);

        // Back is handled by StatementCloseListener, which receives this activity.
        backButton.setOnClickListener(new StatementCloseListener(this));
    }

    @Override
    public void onStart() {
        super.onStart();

        // 隐私政策或者用户协议
        Intent in = this.getIntent();
        // A missing extra reads as false, so the privacy policy is the default page.
        if (in != null) {
            boolean isUserAgreement = in.getBooleanExtra("isUserAgreement", false);
            if (isUserAgreement) {
                titleView.setText(R.string.about_user);
                loadContent(true);
            } else {
                titleView.setText(R.string.statement_activity_title);
                loadContent(false);
            }
        }
    }
}
