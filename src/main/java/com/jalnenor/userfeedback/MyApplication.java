/*
 * Runs once per process start, before any activity. It keeps a single LifecycleTracker in
 * Analytics, copies it and this Application into Analytics.SdkState, and installs one
 * BehaviorReporter as the report sink in both. It then registers the tracker for activity
 * lifecycle callbacks and saves the app_version string as "appVer" in the "statement" preferences.
 * onTerminate unregisters the tracker.
 */
package com.jalnenor.userfeedback;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import app.tracking.Analytics;
import app.tracking.BehaviorReporter;
import app.tracking.lifecycle.LifecycleTracker;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // An existing tracker is reused rather than replaced.
        if (Analytics.lifecycleTracker == null) {
            Analytics.lifecycleTracker = new LifecycleTracker();
        }
        Analytics.SdkState.lifecycleTracker = Analytics.lifecycleTracker;
        Analytics.SdkState.application = this;

        Analytics.reportSink = Analytics.SdkState.reportSink = new BehaviorReporter(this);

        Analytics.SdkState.application.registerActivityLifecycleCallbacks(Analytics.SdkState.lifecycleTracker);

        /*
        保存应用版本号
         */
        String appVer = this.getString(R.string.app_version);
        Log.d("Mira", "set app ver:" + appVer);
        SharedPreferences sharedPreferences = getSharedPreferences("statement", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("appVer", appVer);
        // commit writes synchronously, so "appVer" is on disk before onCreate returns.
        editor.commit();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        if (Analytics.lifecycleTracker != null) {
            this.unregisterActivityLifecycleCallbacks(Analytics.lifecycleTracker);
        }
    }
}
