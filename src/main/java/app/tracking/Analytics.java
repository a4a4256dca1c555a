/*
 * Static entry point for tracking. recordBehavior and recordPage wrap their arguments in model
 * events and pass them to reportSink. Both return false and drop the event while reportSink is
 * null, so nothing is reported until it is assigned. The system service handle in manager is
 * looked up lazily by initManager and cached.
 */
package app.tracking;

import android.app.Application;
import android.blackview.server.BlackviewServerManager;
import android.content.Context;

import app.tracking.lifecycle.LifecycleTracker;
import app.tracking.model.BehaviorEvent;
import app.tracking.model.PageEvent;
import app.tracking.model.ReportSink;

public class Analytics {

    public static final String TAG = "b";
    /**
     * When set, this must hold a BehaviorReporter, because both record methods and
     * LifecycleTracker cast it to that type.
     */
    public static ReportSink reportSink;
    public static LifecycleTracker lifecycleTracker;
    public static BlackviewServerManager manager;
    public static void initManager(Context ctx){
        try {
            // A null result returns early and leaves manager unchanged. Error is caught as well as
            // Exception, so linkage errors during the lookup or cast are printed rather than
            // thrown.
            Object service = ctx.getSystemService("blackview");
            if (service == null) {
                return;
            }
            manager = (BlackviewServerManager) service;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
    //上报行为数据
    public static boolean recordBehavior(String pkg, String page, String click, String clickAdm, long clickTime) {
        if (reportSink == null)
            return false;
        BehaviorEvent behave = new BehaviorEvent(pkg, page, click, clickAdm, clickTime);
        BehaviorReporter reporter = (BehaviorReporter) reportSink;
        reporter.recordBehavior(behave);
        return true;
    }

    public static boolean recordPage(String packageName, String openMode, String leave, long startTime, long endTime) {
        if (reportSink == null)
            return false;
        PageEvent pageEvent = new PageEvent(packageName, openMode, leave, startTime, endTime);
        BehaviorReporter reporter = (BehaviorReporter) reportSink;
        reporter.recordPageEnd(pageEvent);
        return true;
    }

    /**
     * Separate static holders. The record methods above read Analytics.reportSink, not these
     * fields.
     */
    public static class SdkState {
        public static Application application;

        public static LifecycleTracker lifecycleTracker;

        public static ReportSink reportSink;
    }
}
