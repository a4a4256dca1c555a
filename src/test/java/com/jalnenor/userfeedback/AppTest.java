/*
 * Gives each Robolectric test the setting of a fresh app process, plus the steps a user would
 * take. Before each test it starts a StandInServer and points the app at it, registers the custom
 * system service and makes AsyncTasks run inline. After each test it waits out the app's
 * executors, stops the server and resets the app's static fields, so nothing carries over to the
 * next test. The helpers launch the app, follow the activity started last, answer choosers and the
 * image picker with results as Android would, and read back toasts.
 */
package com.jalnenor.userfeedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.blackview.server.BlackviewServerManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.jalnenor.userfeedback.activities.LauncherActivity;
import com.jalnenor.userfeedback.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;

import app.feedback.database.DatabaseManager;
import app.feedback.util.StreamUtils;
import app.feedback.util.UiUtils;
import app.statement.AgreementManager;
import app.tracking.Analytics;
import standin.StandInServer;

/**
 * Runs each test like a fresh process of the app: the server stand-in, the "blackview" service
 * registered as the device would, and the app's static state cleared afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A new folder for each test, holding copied images; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected StandInServer server;
    protected Application app;

    @Before
    public void startProcess() throws Exception {
        server = new StandInServer(StandInServer.AGREEMENT_DIR);
        server.pointAppAtIt();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setSystemService("blackview", new BlackviewServerManager());
        // AsyncTasks run at once, so their results are there when the screen is.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void endProcess() throws Exception {
        // Drained before the server stops, so work queued during the test has run while the server
        // still answers.
        drain(AgreementManager.executor);
        drain(StreamUtils.executor);
        // Unlike the other two, this executor can be null, so it is drained only when set.
        if (UiUtils.executor != null) {
            drain(UiUtils.executor);
        }
        server.stop();
        // Static fields outlive a test in the same JVM; without these resets a dialog, a fetch
        // flag, trackers or the database from one test would reach the next.
        AgreementManager.statementDialog = null;
        AgreementManager.fetching = false;
        Analytics.lifecycleTracker = null;
        Analytics.manager = null;
        DatabaseManager.instance = null;
        MainActivity.isFromUseGuide = false;
    }

    /**
     * Submits an empty task and blocks on it; for an executor that runs tasks in order, this
     * returns once all earlier tasks are done.
     */
    protected static void drain(ExecutorService executor) throws Exception {
        executor.submit(() -> { }).get();
    }

    /**
     * With a paused main looper, posted UI work runs only when idled, so helpers call this after
     * each action.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** No network: the launcher then fetches no agreement, and a submit stops. */
    protected void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, 0);
    }

    protected LauncherActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, postCreate, resume and visible; idle then runs what those
        // posted.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    /** A user who agreed to the statement before. */
    protected LauncherActivity launchAgreed() {
        // commit, not apply, writes the flag at once, before launch reads it.
        prefs("statement").edit().putBoolean("isAgree", true).commit();
        return launch();
    }

    /**
     * Idles after the click so handlers posted by it have run before the caller checks anything.
     */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the activity that the given one started last. */
    protected static <T extends Activity> T next(Activity from) throws Exception {
        return AppTest.<T>nextController(from).get();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> nextController(Activity from) throws Exception {
        // Consumes the most recently started intent, so a second call gets an earlier one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class comes from the intent, so the cast to T is unchecked; a wrong expected type
        // fails where the caller uses the result.
        ActivityController<T> controller = Robolectric.buildActivity(
                (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        idle();
        return controller;
    }

    /** Opens the feedback form from a module entry of the feedback home. */
    protected MainActivity openForm(LauncherActivity launcher, int entryId) throws Exception {
        click(launcher, entryId);
        return next(launcher);
    }

    /**
     * Taps the row that opens a chooser, picks the given positions level by level, and hands the
     * result back as Android would.
     */
    protected static void choose(Activity form, int rowId, int... positions) throws Exception {
        click(form, rowId);
        // The chooser must have been started for a result; its intent both builds the chooser and
        // routes the answer back.
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        Intent result = pick(started.intent, positions, 0);
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
    }

    /**
     * Recursive: builds the chooser named by the intent and clicks positions[level]. If the
     * chooser is still open, the click opened a deeper level, which is answered with
     * positions[level + 1] first. For {1, 0}, row 1 opens a sub-chooser, row 0 there finishes it,
     * and its result goes back to the top chooser, whose own result is returned.
     */
    private static Intent pick(Intent intent, int[] positions, int level) throws Exception {
        Activity chooser = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        ListView list = chooser.findViewById(R.id.choose_list);
        int position = positions[level];
        // performItemClick needs a row view, so one is made from the adapter.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        idle();
        // A chooser not finishing after the click is taken to have started the next level instead
        // of returning.
        if (!chooser.isFinishing()) {
            ShadowActivity.IntentForResult started = shadowOf(chooser).getNextStartedActivityForResult();
            Intent result = pick(started.intent, positions, level + 1);
            shadowOf(chooser).receiveResult(started.intent, Activity.RESULT_OK, result);
            idle();
        }
        return shadowOf(chooser).getResultIntent();
    }

    /** The text of the toast shown last, for the app's own toast layout and for plain ones. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast with its own view uses the app's layout, whose text sits in R.id.message;
        // otherwise the shadow's recorded text is read.
        if (toast.getView() != null) {
            return ((android.widget.TextView) toast.getView().findViewById(R.id.message)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    protected File image(String drawable) throws Exception {
        File file = temp.newFile(drawable);
        // Copies a real drawable so the file holds true image bytes; the source path is relative
        // to the working directory that tests run in.
        Files.copy(Paths.get("src/main/res/drawable", drawable), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** Taps an image slot and answers the picker with the given file, as the media store would. */
    protected void pickImage(MainActivity form, int slotId, File image) {
        // Granted first, so the form finds the read-images permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Static, because Robolectric creates the provider itself; it must be set before the
        // provider is queried.
        MediaProvider.path = image.getPath();
        // Registers MediaProvider under the media store authority, so the content URI handed back
        // below resolves to it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        click(form, slotId);
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        idle();
    }

    /**
     * Minimal media store: every query yields one row whose DATA column is the static path, so a
     * picked content URI resolves to the copied file. Inserts, deletes and updates change nothing.
     */
    public static class MediaProvider extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
