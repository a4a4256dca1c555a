/*
 * Verifies that clicks and time spent on screens are reported to the vendor system service, whose
 * calls are checked as lines logged under its tag. The first test drives real screens and
 * system-dialog broadcasts and expects one click report and two page reports. The second shows
 * that Analytics records nothing and returns false while Analytics.reportSink is null. reported()
 * filters the log by event prefix.
 */
package com.jalnenor.userfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalnenor.userfeedback.activities.LauncherActivity;
import com.jalnenor.userfeedback.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.tracking.Analytics;
import app.tracking.model.ReportSink;

/** Screen times and clicks reach the "blackview" service. */
public class TrackingTest extends AppTest {

    @Test
    public void screensAndClicksAreReportedToTheVendorService() throws Exception {
        // Consent is stored first, so no statement dialog covers the launcher.
        prefs("statement").edit().putBoolean("isAgree", true).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher is built with its launch intent so the test keeps the controller and can
        // pause and stop it later.
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        idle();

        click(launcher.get(), R.id.bv_main_toolbar_title_suggestion);
        List<String> clicks = reported("click ");
        assertEquals(1, clicks.size());
        // Only the prefix is compared, because the line ends with the click time.
        assertTrue(clicks.get(0).startsWith("click " + app.getPackageName() + " page=33 click=42 administration=42 "));

        // System-dialog broadcasts with a reason are sent while the launcher is in front, before
        // it is stopped.
        closeSystemDialogs("homekey");
        closeSystemDialogs("recentapps");
        launcher.get().findViewById(R.id.tv_module_network).performClick();
        ActivityController<MainActivity> form = nextController(launcher.get());
        closeSystemDialogs("homekey");
        // Stopping each screen ends its visit, and one page event is expected per screen.
        launcher.pause().stop();
        try {
            form.pause().stop();
        } catch (IllegalArgumentException e) {
            // Robolectric drops the tracker's receiver from every screen at the first unregister,
            // where a device drops only that screen's; the page was reported before.
        }

        List<String> pages = reported("page ");
        assertEquals(2, pages.size());
        // The pages arrive launcher first, then the form, each compared by prefix because the
        // times follow.
        assertTrue(pages.get(0).startsWith("page " + app.getPackageName() + " openMode=1 leave=3 "));
        assertTrue(pages.get(1).startsWith("page " + app.getPackageName() + " openMode=3 leave=2 "));
    }

    @Test
    public void withoutAReporterNothingIsRecorded() {
        ReportSink reporter = Analytics.reportSink;
        Analytics.reportSink = null;

        // Both calls return false when no sink is set.
        assertFalse(Analytics.recordBehavior(app.getPackageName(), "33", "35", "35", 1L));
        assertFalse(Analytics.recordPage(app.getPackageName(), "1", "3", 1L, 2L));
        assertTrue(reported("").isEmpty());

        // With the sink restored, recordPage returns true and logs the exact line built from its
        // arguments.
        Analytics.reportSink = reporter;
        assertTrue(Analytics.recordPage(app.getPackageName(), "1", "3", 1L, 2L));
        assertEquals(List.of("page " + app.getPackageName() + " openMode=1 leave=3 start=1 end=2"), reported("page "));
    }

    private void closeSystemDialogs(String reason) {
        // idle() lets the registered receivers handle the broadcast before the test goes on.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        idle();
    }

    /**
     * An empty kind matches every line under the tag.
     */
    private static List<String> reported(String kind) {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("blackview")) {
            if (item.msg.startsWith(kind)) {
                events.add(item.msg);
            }
        }
        return events;
    }
}
