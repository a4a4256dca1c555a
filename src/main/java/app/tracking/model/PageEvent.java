/*
 * Mutable record of one page visit. LifecycleTracker creates it with the short constructor at
 * start and later sets openMode, leave and endTime; BehaviorReporter then reads it.
 */
package app.tracking.model;

public class PageEvent {
    public String packageName;
    //startup | resume
    public String openMode;
    //home | recent apps
    public String leave;
    public long startTime;
    public long endTime;

    public PageEvent(String packageName, String openMode, String leave, long startTime, long endTime) {
        this.packageName = packageName;
        this.openMode = openMode;
        this.leave = leave;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Defaults openMode to "1" and leave to "3". endTime stays 0 until the caller sets it.
     */
    public PageEvent(String packageName, long startTime) {
        this.packageName = packageName;
        this.startTime = startTime;
        this.openMode = "1";
        this.leave = "3";
    }
}
