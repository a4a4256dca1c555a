/*
 * Application-wide activity callbacks that time each started activity as a PageEvent and report it
 * when the activity stops. onActivityStarted opens an event keyed by class name and marks it as
 * startup or resume, depending on whether another activity was already started. A receiver
 * registered on the activity while it is started tags the current event when system dialogs close
 * for the home or recent-apps key. onActivityStopped stamps the end time, hands the event to the
 * BehaviorReporter in Analytics.reportSink and unregisters the receiver. Starts and stops must
 * pair up to keep activityCount and receiver registration balanced.
 */
package app.tracking.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import app.tracking.Analytics;
import app.tracking.BehaviorReporter;
import app.tracking.log.Logger;
import app.tracking.model.PageEvent;

import java.util.HashMap;

public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities started and not yet stopped. A value of 0 at a start means the app is
     * coming to the foreground.
     */
    public int activityCount = 0;

    /**
     * The most recently started page. The receiver writes its leave code.
     */
    public PageEvent currentPage;

    /**
     * Keyed by activity class name, so a second started instance of the same class replaces the
     * first one's entry.
     */
    public HashMap<String, PageEvent> pageMap = new HashMap<>();

    //广播监听Home键，recent app键
    public BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                Logger.logChunked("reason", reason);
                if (reason != null) {
                    switch (reason) {
                        case "recentapps":
                            if (currentPage != null) {
                                // recent apps button was pressed
                                currentPage.leave = "3";
                            }
                            break;
                        case "homekey":
                            if (currentPage != null) {
                                // home key was pressed
                                currentPage.leave = "2";
                            }
                            break;
                    }
                }
            }
        }
    };

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        PageEvent pageEvent = new PageEvent(activity.getPackageName(), System.currentTimeMillis());
        //startup
        if (activityCount == 0) {
            pageEvent.openMode = "1";
        }
        //resume
        else {
            pageEvent.openMode = "3";
        }
        pageMap.put(activity.getComponentName().getClassName(), pageEvent);
        activityCount++;
        currentPage = pageEvent;
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // From Android 13 an export flag must be given. RECEIVER_EXPORTED lets the system's
        // broadcast reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(homeKeyReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(homeKeyReceiver, filter);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decremented whether or not an event exists for this activity.
        activityCount--;
        PageEvent pageEvent = pageMap.get(activity.getComponentName().getClassName());
        if (pageEvent != null) {
            pageEvent.endTime = System.currentTimeMillis();
            //上报页面数据到服务器
            if (Analytics.reportSink != null) {
                BehaviorReporter reporter = (BehaviorReporter) Analytics.reportSink;
                reporter.recordPageEnd(pageEvent);
            }
        }
        // Matches the registration made on this same activity in onActivityStarted.
        activity.unregisterReceiver(homeKeyReceiver);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
