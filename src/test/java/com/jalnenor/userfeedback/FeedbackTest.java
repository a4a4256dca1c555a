/*
 * Drives the feedback screens under Robolectric and checks what the user sees and what is stored.
 * Most tests start from launchAgreed, so the statement step is skipped. They move between screens
 * with the helpers from AppTest and assert on view texts, text colours, the feedback preferences
 * and lines logged under the app's tag. A few tests call app code directly: module JSON building,
 * and the history table filled through DatabaseManager. The private helpers at the end read texts,
 * list rows and module keys, and count logged clicks.
 */
package com.jalnenor.userfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnenor.userfeedback.activities.ChooseAppActivity;
import com.jalnenor.userfeedback.activities.ChooseModuleActivity;
import com.jalnenor.userfeedback.activities.FragmentFeedback;
import com.jalnenor.userfeedback.activities.HistoryActivity;
import com.jalnenor.userfeedback.activities.LauncherActivity;
import com.jalnenor.userfeedback.activities.MainActivity;
import com.jalnenor.userfeedback.bean.FeedbackModule;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.feedback.database.DatabaseManager;
import app.feedback.util.FeedbackModuleUtils;
import app.feedback.util.FeedbackModuleUtils.ModuleType;

/** The home screen, module and problem, channel, draft, exit and history. */
public class FeedbackTest extends AppTest {

    /**
     * A title click stores the type under key_feedback_type and replaces the home fragment; the
     * chosen title takes textColorCopyRight, the other towPrimaryColor, and the tips text follows
     * the type.
     */
    @Test
    public void titlesSwitchTheTypeAndRebuildTheHome() {
        LauncherActivity launcher = launchAgreed();
        FragmentFeedback first = launcher.feedbackFragment;

        click(launcher, R.id.bv_main_toolbar_title_suggestion);

        assertEquals(1, prefs("feedback").getInt("key_feedback_type", -1));
        // assertNotSame shows that the fragment is rebuilt as a new instance, not just refreshed.
        assertNotSame(first, launcher.feedbackFragment);
        assertEquals(app.getColor(R.color.textColorCopyRight), titleColor(launcher, R.id.bv_main_toolbar_title_suggestion));
        assertEquals(app.getColor(R.color.towPrimaryColor), titleColor(launcher, R.id.bv_main_toolbar_title_feedback));
        assertEquals(app.getString(R.string.bv_module_select_tips_feedback), text(launcher, R.id.tv_module_select_tips));

        click(launcher, R.id.bv_main_toolbar_title_feedback);
        assertEquals(0, prefs("feedback").getInt("key_feedback_type", -1));
        assertEquals(app.getColor(R.color.textColorCopyRight), titleColor(launcher, R.id.bv_main_toolbar_title_feedback));
        assertEquals(app.getString(R.string.bv_module_select_tips_suggestion), text(launcher, R.id.tv_module_select_tips));
    }

    @Test
    public void entriesOpenTheirModuleAndClicksAreRecorded() throws Exception {
        LauncherActivity launcher = launchAgreed();
        // Each row holds the entry's view id, the title string the form must show and the module
        // index it must open at.
        int[][] entries = {
            {R.id.tv_module_network, R.string.bv_module_one, ModuleType.MOUDEL_TYPE_NETWORK.ordinal()},
            {R.id.tv_module_media_other, R.string.bv_module_two, ModuleType.MOUDEL_TYPE_MEDIA.ordinal()},
            {R.id.tv_module_communication, R.string.bv_module_three, ModuleType.MOUDEL_TYPE_COMMUNICATION_SERVICE.ordinal()},
            {R.id.tv_module_system_tool_other, R.string.bv_module_eight, ModuleType.MOUDEL_TYPE_SYSTEM_TOOL.ordinal()},
            {R.id.tv_module_other_settings, R.string.bv_module_four, ModuleType.MOUDEL_TYPE_DESTOP_SETTINGS.ordinal()},
            {R.id.tv_module_other_hardware_other, R.string.bv_module_five, ModuleType.MOUDEL_TYPE_SYSTEM_HARDWARE.ordinal()},
            {R.id.imbt_system_bottom_layer, R.string.bv_module_six, ModuleType.MOUDEL_TYPE_SYSTEM_BOTTOM_LAYER.ordinal()},
            {R.id.tv_module_other_more, R.string.bv_module_seven, ModuleType.MOUDEL_TYPE_SYSTEM_MORE.ordinal()},
        };
        // Every entry opens from the same launcher; openForm consumes the started intent, so each
        // round reads its own.
        for (int[] entry : entries) {
            MainActivity form = openForm(launcher, entry[0]);
            assertEquals(app.getString(entry[1]), text(form, R.id.toolbar_title));
            assertEquals(entry[2], form.moduleIndex);
        }
        // Each opening logs one line beginning "click ", so the count must equal the eight
        // entries.
        assertEquals(entries.length, clicksReported());

        // The overflow opens a popup held by the fragment; its history option must start
        // HistoryActivity and close the popup.
        click(launcher, R.id.ll_overflow);
        launcher.feedbackFragment.popupWindow.getContentView()
                .findViewById(R.id.bv_popupwindow_option_history).performClick();
        assertTrue(next(launcher) instanceof HistoryActivity);
        assertFalse(launcher.feedbackFragment.popupWindow.isShowing());
    }

    @Test
    public void chosenModuleAndProblemShowInTheForm() throws Exception {
        MainActivity form = openForm(launchAgreed(), R.id.tv_module_network);

        // The module chooser first lists the form's second-level modules; position 1, then 0 one
        // level down, ends on a problem, so both rows fill.
        choose(form, R.id.module_layout, 1, 0);
        assertEquals("Wi-Fi", text(form, R.id.module_text));
        assertEquals("Cannot connect", text(form, R.id.problem_text));

        // The problem chooser has one level. The stored key follows the problem: the same module
        // pick gives 0501 in the draft test, and the second problem here gives 0502.
        choose(form, R.id.problem_layout, 1);
        assertEquals("Wi-Fi", text(form, R.id.module_text));
        assertEquals("Slow", text(form, R.id.problem_text));
        assertEquals("0502", prefs("feedback").getString("key_feedback_module", null));
    }

    @Test
    public void appsModuleListsTheInstalledLauncherApps() throws Exception {
        // Each fake app is installed with a label and given a MAIN/LAUNCHER resolve entry, so it
        // shows among the launcher apps.
        for (String label : new String[] {"Notes", "Maps"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + label.toLowerCase(Locale.ROOT);
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = label;
            shadowOf(app.getPackageManager()).installPackage(info);
            ResolveInfo launcherEntry = new ResolveInfo();
            launcherEntry.activityInfo = new ActivityInfo();
            launcherEntry.activityInfo.packageName = info.packageName;
            launcherEntry.activityInfo.name = info.packageName + ".Main";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcherEntry);
        }
        // Gives each package, the app's own included, an icon to load for its row.
        for (String installed : new String[] {"com.example.notes", "com.example.maps", app.getPackageName()}) {
            shadowOf(app.getPackageManager()).setApplicationIcon(installed, app.getDrawable(R.drawable.ic_launcher));
        }
        MainActivity form = openForm(launchAgreed(), R.id.tv_module_other_more);
        // Removed after the form listed it, so the apps' list leaves it out.
        shadowOf(app.getPackageManager()).deletePackage("com.example.maps");

        click(form, R.id.module_layout);
        ChooseModuleActivity modules = next(form);
        ListView moduleList = modules.findViewById(R.id.choose_list);
        // Position 0 here is the apps entry; it opens ChooseAppActivity instead of a sub-list.
        moduleList.performItemClick(null, 0, 0);
        ChooseAppActivity apps = next(modules);
        ListView appList = apps.findViewById(R.id.choose_list);
        List<String> labels = new ArrayList<>();
        // Labels are read from adapter rows; only Notes is required to be in the list.
        for (int i = 0; i < appList.getAdapter().getCount(); i++) {
            View row = appList.getAdapter().getView(i, null, appList);
            labels.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        assertTrue(labels.contains("Notes"));

        // The same path again, through choose, with the index of Notes at the second level: the
        // apps entry becomes the module and the app the problem.
        choose(form, R.id.module_layout, 0, labels.indexOf("Notes"));
        assertEquals(app.getString(R.string.module_apps), text(form, R.id.module_text));
        assertEquals("Notes", text(form, R.id.problem_text));
        // With an app chosen, the problem row opens the app list again.
        click(form, R.id.problem_layout);
        assertEquals(ChooseAppActivity.class.getName(),
                shadowOf(form).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void fingerprintModuleOnlyWithASensor() throws Exception {
        LauncherActivity launcher = launchAgreed();
        MainActivity form = openForm(launcher, R.id.imbt_system_bottom_layer);
        assertFalse(secondLevelKeys(form).contains("07"));

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        form = openForm(launcher, R.id.imbt_system_bottom_layer);
        assertTrue(secondLevelKeys(form).contains("07"));
    }

    @Test
    public void mobileDataModulesHaveNoProblemRow() throws Exception {
        MainActivity form = openForm(launchAgreed(), R.id.tv_module_network);

        // Positions 0 then 1 land on a third-level module, 5G, which has no problems, so the
        // problem row is gone.
        choose(form, R.id.module_layout, 0, 1);

        assertEquals("5G", text(form, R.id.module_text));
        assertEquals(View.GONE, form.findViewById(R.id.problem_layout).getVisibility());
    }

    /**
     * FeedbackModule instances are built by hand: the constructor argument is the depth, and
     * submitValueBase and submitValueSecond carry the names of the levels above.
     */
    @Test
    public void insertModuleWritesEachDepthAndTheProblemLeaf() throws Exception {
        FeedbackModule base = new FeedbackModule(0);
        base.submitValue = "Network";
        FeedbackModule second = new FeedbackModule(1);
        second.submitValueBase = "Network";
        second.submitValue = "Wi-Fi";
        FeedbackModule problem = new FeedbackModule(2);
        problem.submitValueBase = "Network";
        problem.submitValueSecond = "Wi-Fi";
        problem.submitValue = "Slow";
        problem.isProblem = true;
        FeedbackModule third = new FeedbackModule(2);
        third.submitValueBase = "Network";
        third.submitValueSecond = "Mobile data";
        third.submitValue = "5G";

        // Arguments: expected moduleBase, moduleSecond, moduleThird and problem. Levels a module
        // lacks read back as the text "null".
        assertModule("Network", "null", "null", "null", base, true);
        assertModule("Network", "Wi-Fi", "null", "null", second, true);
        // A problem leaf goes to problem, not moduleThird. With listProblem false the problem key
        // is absent (optString returns null); with true and no problem it reads "null".
        assertModule("Network", "Wi-Fi", "null", "Slow", problem, true);
        assertModule("Network", "Wi-Fi", "null", null, problem, false);
        // A depth-2 module that is no problem fills moduleThird: Mobile data, then 5G.
        assertModule("Network", "Mobile data", "5G", "null", third, true);
        assertModule("Network", "Mobile data", "5G", null, third, false);
    }

    @Test
    public void chosenChannelShowsInTheFormFromTheBrandsList() throws Exception {
        MainActivity form = openForm(launchAgreed(), R.id.tv_module_network);
        // The stored value is the position, 3, not the label.
        choose(form, R.id.channel_layout, 3);
        assertEquals("Shop in town", text(form, R.id.feedback_channel_text));
        assertEquals(3, prefs("feedback").getInt("key_feedback_channel", -1));

        // The brand changes the channel list, so position 0 now shows that brand's online store.
        ShadowBuild.setBrand("OSCAL");
        choose(form, R.id.channel_layout, 0);
        assertEquals("OSCAL online store", text(form, R.id.feedback_channel_text));
    }

    /**
     * Typed fields reach the feedback preferences as they are typed, with no save step. recreate()
     * then rebuilds the form, and every field, module, problem, channel and the picked image must
     * come back.
     */
    @Test
    public void draftIsKeptAsTypedAndComesBackWithTheForm() throws Exception {
        LauncherActivity launcher = launchAgreed();
        click(launcher, R.id.tv_module_network);
        ActivityController<MainActivity> controller = nextController(launcher);
        MainActivity form = controller.get();
        type(form, R.id.feedback_describe, "Wi-Fi drops every hour");
        type(form, R.id.feedback_order_number, "A123");
        type(form, R.id.feedback_email, "user@example.com");
        choose(form, R.id.module_layout, 1, 0);
        choose(form, R.id.channel_layout, 1);
        // Fills slot 1 with the copied drawable; the restored form must show that slot's delete
        // button.
        pickImage(form, R.id.feedback_choose_pic_1, image("ic_launcher.png"));
        assertEquals("Wi-Fi drops every hour", prefs("feedback").getString("key_feedback_describe", null));
        assertEquals("A123", prefs("feedback").getString("key_feedback_order_number", null));
        assertEquals("user@example.com", prefs("feedback").getString("key_feedback_email", null));

        form = controller.recreate().get();
        // Recreation may post work, so the looper is idled before the views are read.
        idle();

        assertEquals("Wi-Fi drops every hour", text(form, R.id.feedback_describe));
        assertEquals("A123", text(form, R.id.feedback_order_number));
        assertEquals("user@example.com", text(form, R.id.feedback_email));
        assertEquals("Wi-Fi", text(form, R.id.module_text));
        assertEquals("Cannot connect", text(form, R.id.problem_text));
        assertEquals("Amazon", text(form, R.id.feedback_channel_text));
        assertEquals(1, form.imagePaths.size());
        assertEquals(View.VISIBLE, form.findViewById(R.id.feedback_delete_pic_1).getVisibility());
        // The stored draft is still there after the rebuild, so restoring did not overwrite it.
        assertEquals("Wi-Fi drops every hour", prefs("feedback").getString("key_feedback_describe", null));
        assertEquals("0501", prefs("feedback").getString("key_feedback_module", null));
        assertEquals(1, prefs("feedback").getInt("key_feedback_channel", -1));
    }

    /**
     * ASCII counts 1 and other characters 2, so "ab中" is 1 + 1 + 2 = 4. Then 399 a's plus 中 make
     * 401, over 400, so 中 and the b after it are cut from both the field and the stored draft.
     */
    @Test
    public void describeCountsNonAsciiAsTwoAndStopsAt400() throws Exception {
        MainActivity form = openForm(launchAgreed(), R.id.tv_module_network);

        type(form, R.id.feedback_describe, "ab中");
        assertEquals(" (4/400)", text(form, R.id.count));

        String ascii = "a".repeat(399);
        type(form, R.id.feedback_describe, ascii + "中b");
        assertEquals(ascii, text(form, R.id.feedback_describe));
        assertEquals(" (400/400)", text(form, R.id.count));
        assertEquals(ascii, prefs("feedback").getString("key_feedback_describe", null));
    }

    /**
     * With one field filled, back shows exitDialog instead of leaving. Cancel hides it and keeps
     * the form; confirm finishes the form and drops the stored email.
     */
    @Test
    public void backWithEnteredDataAsksFirst() throws Exception {
        MainActivity form = openForm(launchAgreed(), R.id.tv_module_network);
        type(form, R.id.feedback_email, "user@example.com");

        form.onBackPressed();
        assertTrue(form.exitDialog.isShowing());
        form.exitDialog.findViewById(R.id.exit_dialog_btn_cancel).performClick();
        assertFalse(form.exitDialog.isShowing());
        assertFalse(form.isFinishing());

        form.onBackPressed();
        form.exitDialog.findViewById(R.id.exit_dialog_btn_confirm).performClick();
        assertFalse(form.exitDialog.isShowing());
        assertTrue(form.isFinishing());
        assertFalse(prefs("feedback").contains("key_feedback_email"));
    }

    /**
     * An empty form leaves without ever creating the dialog, so the field stays null.
     */
    @Test
    public void backOnAnEmptyFormLeavesAtOnce() throws Exception {
        MainActivity form = openForm(launchAgreed(), R.id.tv_module_network);

        form.onBackPressed();

        assertNull(form.exitDialog);
        assertTrue(form.isFinishing());
    }

    @Test
    public void historyListsTheTitlesNewestFirstInTheClockFormat() throws Exception {
        // Set directly here; endProcess clears the instance after the test.
        DatabaseManager.instance = new DatabaseManager(app);
        long older = 1_700_000_000_000L;
        // 3_600_000 ms is one hour, so Newer is the later record and must be listed first.
        long newer = older + 3_600_000L;
        saveHistory("Older", older);
        saveHistory("Newer", newer);
        // Times follow the system clock setting: with 24-hour time the expected text is built with
        // HH:mm, otherwise with a KK:mm (0–11 hours and a marker), both in the default locale.
        ShadowSettings.set24HourTimeFormat(true);
        HistoryActivity history = next(openHistory());
        // Row numbers start at 1 and are shown in the btn_delete view.
        assertRow(history, 0, "1", "Newer", new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(newer)));
        assertRow(history, 1, "2", "Older", new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(older)));

        ShadowSettings.set24HourTimeFormat(false);
        history = next(openHistory());
        assertRow(history, 0, "1", "Newer", new SimpleDateFormat("yyyy/MM/dd a KK:mm", Locale.getDefault()).format(new Date(newer)));

        // Started with extraSubmit true, the history screen shows the submit-done toast.
        Intent submitted = new Intent(app, HistoryActivity.class).putExtra("extraSubmit", true);
        org.robolectric.Robolectric.buildActivity(HistoryActivity.class, submitted).setup();
        assertEquals(app.getString(R.string.bv_feedback_submit_done), lastToast());
    }

    private LauncherActivity openHistory() {
        LauncherActivity launcher = launchAgreed();
        click(launcher, R.id.ll_overflow);
        launcher.feedbackFragment.popupWindow.getContentView()
                .findViewById(R.id.bv_popupwindow_option_history).performClick();
        return launcher;
    }

    private static void saveHistory(String title, long time) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("time", time);
        // Writes straight into the history table, with the title and time columns that the list
        // shows.
        DatabaseManager.instance.database.insert("history", null, values);
    }

    private static void assertRow(HistoryActivity history, int position, String number, String title, String time) {
        ListView list = history.findViewById(R.id.bv_history_list);
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(number, text(row, R.id.btn_delete));
        assertEquals(title, text(row, R.id.title));
        assertEquals(time, text(row, R.id.time));
    }

    /**
     * optString with a null default tells a missing problem key (null) from one holding the text
     * "null".
     */
    private static void assertModule(String base, String second, String third, String problem,
            FeedbackModule module, boolean listProblem) throws Exception {
        JSONObject json = new JSONObject();
        FeedbackModuleUtils.insertModule(json, module, listProblem);
        assertEquals(base, json.getString("moduleBase"));
        assertEquals(second, json.getString("moduleSecond"));
        assertEquals(third, json.getString("moduleThird"));
        assertEquals(problem, json.optString("problem", null));
    }

    /**
     * The second-level module keys under the module the form opened at.
     */
    private static List<String> secondLevelKeys(MainActivity form) {
        List<String> keys = new ArrayList<>();
        for (FeedbackModule module : form.moduleList.get(form.moduleIndex).children) {
            keys.add(module.key);
        }
        return keys;
    }

    /**
     * ShadowLog keeps every line of the test; only lines under this tag that start with "click "
     * are counted.
     */
    private static int clicksReported() {
        int clicks = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("blackview")) {
            clicks += item.msg.startsWith("click ") ? 1 : 0;
        }
        return clicks;
    }

    private static int titleColor(LauncherActivity launcher, int id) {
        return ((TextView) launcher.findViewById(id)).getCurrentTextColor();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
