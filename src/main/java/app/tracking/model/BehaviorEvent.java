/*
 * Holder for one click event: package, page, clicked item, the clickAdministration value and the
 * click time. The constructor fills every field once, and BehaviorReporter reads them.
 */
package app.tracking.model;

public class BehaviorEvent {
    public String packageName;
    //item clicked
    public String click;
    //page on
    public String page;
    //administration msg
    public String clickAdministration;
    //time stamp
    public long clickTime;

    public BehaviorEvent(String packageName, String page, String click, String clickAdministration, long clickTime) {
        this.packageName = packageName;
        this.page = page;
        this.click = click;
        this.clickAdministration = clickAdministration;
        this.clickTime = clickTime;
    }
}
