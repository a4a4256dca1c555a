/*
 * Report sink that forwards tracking events to the system service held in Analytics.manager. Each
 * record method builds a JSON copy of the event from AgreementManager.createEventJson. It resolves
 * the service if that has not happened yet and passes the raw event values to it. With no service,
 * the event is only logged. Exceptions are printed and swallowed, so reporting never throws to the
 * caller.
 */
package app.tracking;

import android.app.Application;

import app.statement.AgreementManager;
import app.tracking.lifecycle.Constants;
import app.tracking.log.Logger;
import app.tracking.model.BehaviorEvent;
import app.tracking.model.PageEvent;
import app.tracking.model.ReportSink;

import org.json.JSONObject;

public class BehaviorReporter implements ReportSink {

    public final Application application;

    public BehaviorReporter(Application app) {
        this.application = app;
    }

    //上报行为数据到服务器
    public void recordBehavior(BehaviorEvent behavior) {
        JSONObject json = AgreementManager.createEventJson(application, behavior.packageName);
        try {
            json.put("behClick", behavior.click);
            json.put("behPage", behavior.page);
            json.put("clickTime", behavior.clickTime);
            json.put("behClickAdministration", behavior.clickAdministration);
            // The service is looked up again on every call while manager is still null, so a
            // service that becomes available later is picked up.
            if (Analytics.manager == null){
                Analytics.initManager(application);
            }
            Logger.logChunked(Analytics.TAG, "onBehave biManager = " + Analytics.manager);
            if (Analytics.manager != null)
                Analytics.manager.recordClickEvent(behavior.packageName, behavior.page, behavior.click, behavior.clickAdministration, behavior.clickTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //上报页面结束
    public void recordPageEnd(PageEvent pageEvent) {
        JSONObject obj = AgreementManager.createEventJson(application, pageEvent.packageName);
        try {
            // user and activetime are fixed values on every page event.
            obj.put("user", "20");
            obj.put("activetime", "2");
            obj.put("openmode", pageEvent.openMode);
            obj.put("leave", pageEvent.leave);
            obj.put("startTime", pageEvent.startTime);
            obj.put("endTime", pageEvent.endTime);

            // 8640000 * 10 is 86,400,000 ms, which is 24 hours, since the times come from
            // System.currentTimeMillis.
            long ALIVETIME_MAX = 8640000 * 10L;
            long differTime = Constants.DEFAULT_VALUE;
            // Durations from 0 to the limit are turned into whole seconds. Example: start 1,000
            // and end 6,500 give 5,500 ms, so aliveTime is 5. A negative duration or one over the
            // limit leaves aliveTime at 0.
            if (pageEvent.endTime - pageEvent.startTime >= differTime && pageEvent.endTime - pageEvent.startTime <= ALIVETIME_MAX) {
                try {
                    differTime = (pageEvent.endTime - pageEvent.startTime) / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            obj.put("aliveTime", differTime);
            if (Analytics.manager == null){
                Analytics.initManager(application);
            }
            Logger.logChunked(Analytics.TAG, "onPageEnd biManager = " + Analytics.manager);
            if (Analytics.manager != null)
                Analytics.manager.recordPageEvent(pageEvent.packageName, pageEvent.openMode, pageEvent.leave, pageEvent.startTime, pageEvent.endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
