/*
 * Drives the app end to end against a local StandInServer: the agreement update at launch, picking
 * and uploading images, and submitting feedback with its checks. Most tests drain the executor
 * that carries the background step (AgreementManager, StreamUtils or UiUtils) and then idle the
 * main looper, so that posted UI work runs before the asserts. Some tests make a request fail by
 * stopping the server or by replacing it with one that serves a temp directory. After a restart,
 * pointAppAtIt() must run again because the new server listens on a new ephemeral port.
 */
package com.jalnenor.userfeedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnenor.userfeedback.activities.LauncherActivity;
import com.jalnenor.userfeedback.activities.MainActivity;
import com.jalnenor.userfeedback.activities.SendSuccessResultActivity;
import com.jalnenor.userfeedback.bean.FeedbackModule;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import app.feedback.database.DatabaseManager;
import app.feedback.listener.UploadTask;
import app.feedback.util.StreamUtils;
import app.feedback.util.UiUtils;
import app.statement.AgreementManager;
import standin.StandInServer;

/** The agreement update, the images and the submit, against the servers' stand-in. */
public class ServerTest extends AppTest {

    @Test
    public void launchPostsTheStoredVersionAndSavesBothDocuments() throws Exception {
        // Seeds the version the app reports. The server answers with the version read from
        // AGREEMENT_DIR, which the asserts below expect to be 2026120101.
        prefs("statement").edit().putInt("agreementVer", 2024010101).commit();

        launch();
        // The update runs on AgreementManager.executor, so the asserts wait until its queued work
        // has finished.
        drain(AgreementManager.executor);

        // Exactly one request reached the server, and it carried the seeded value read from
        // agreementVer.
        assertEquals(List.of(2024010101), server.agreementRequests);
        // The version from the reply replaces the seeded one.
        assertEquals(2026120101, prefs("statement").getInt("agreementVer", 0));
        // Each saved copy must match the served bytes exactly and use the file name from the
        // reply's URL.
        assertArrayEquals(Files.readAllBytes(StandInServer.AGREEMENT_DIR.resolve("privacy.html")),
                Files.readAllBytes(new File(app.getFilesDir(), "privacy.html").toPath()));
        assertArrayEquals(Files.readAllBytes(StandInServer.AGREEMENT_DIR.resolve("user_agreement.html")),
                Files.readAllBytes(new File(app.getFilesDir(), "user_agreement.html").toPath()));
    }

    @Test
    public void failedDocumentDownloadLeavesTheVersion() throws Exception {
        // This folder has the same version file but no privacy.html, so the document handler
        // answers 404 for that file.
        Path documents = temp.newFolder().toPath();
        Files.writeString(documents.resolve("version"), "2026120101");
        Files.copy(StandInServer.AGREEMENT_DIR.resolve("user_agreement.html"), documents.resolve("user_agreement.html"));
        // The new server gets another ephemeral port, so the app settings are pointed at it again
        // before launch.
        server.stop();
        server = new StandInServer(documents);
        server.pointAppAtIt();
        prefs("statement").edit().putInt("agreementVer", 2024010101).commit();

        launch();
        drain(AgreementManager.executor);

        // The version request still reaches the server; only one document download fails.
        assertEquals(1, server.agreementRequests.size());
        // Because a document failed, the stored version keeps the seeded value.
        assertEquals(2024010101, prefs("statement").getInt("agreementVer", 0));
        assertFalse(new File(app.getFilesDir(), "privacy.html").exists());
    }

    @Test
    public void pickedImageShowsItsThumbnailAndKeepsTheUploadedUrl() throws Exception {
        MainActivity form = openForm(launchAgreed(), R.id.tv_module_network);
        File image = image("ic_launcher.png");

        // The picked file goes into the first slot, and its upload runs on StreamUtils.executor.
        pickImage(form, R.id.feedback_choose_pic_1, image);
        drain(StreamUtils.executor);

        ImageView slot = form.findViewById(R.id.feedback_choose_pic_1);
        // assertSame shows that the slot displays the very bitmap kept in imageBitmaps, not a
        // second decode of the file.
        assertSame(form.imageBitmaps.get(0), ((BitmapDrawable) slot.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, form.findViewById(R.id.feedback_delete_pic_1).getVisibility());
        // Filling slot 1 shows its delete button and opens slot 2 for the next pick.
        assertEquals(View.VISIBLE, form.findViewById(R.id.feedback_choose_pic_2).getVisibility());
        // The server names the Nth stored image /img/N from its map size plus one, so the first
        // upload is /img/1, and its bytes must equal the file.
        assertArrayEquals(Files.readAllBytes(image.toPath()), server.images.get("/img/1"));
        // imageUrls keeps the data field of the upload reply.
        assertEquals(List.of(server.url() + "/img/1"), form.imageUrls);
    }

    @Test
    public void failedImageUploadShowsTheFailureToast() throws Exception {
        Path answers = temp.newFolder().toPath();
        Files.createDirectories(answers.resolve("img"));
        // This body parses and says 200 but has no data field with the URL.
        Files.writeString(answers.resolve("img/upload"), "{\"code\":200}");
        server.stop();
        server = new StandInServer(answers);
        server.pointAppAtIt();
        // Moves the image server under /agreement. An upload to url/agreement/img/upload is then
        // served by the document handler from answers/img/upload, which is how a fixed reply is
        // scripted here.
        System.setProperty("image.server", server.url() + "/agreement");
        MainActivity form = openForm(launchAgreed(), R.id.tv_module_network);

        // A 200 answer without the URL, a 404, and no server at all.
        pickImage(form, R.id.feedback_choose_pic_1, image("ic_launcher.png"));
        drain(StreamUtils.executor);
        // The failure toast is posted to the main looper, so idle() must run before the toasts are
        // counted.
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        // With the file gone, the document handler answers 404.
        Files.delete(answers.resolve("img/upload"));
        pickImage(form, R.id.feedback_choose_pic_2, image("app_icon_bg.png"));
        drain(StreamUtils.executor);
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        // With the server stopped, the third upload cannot connect.
        server.stop();
        pickImage(form, R.id.feedback_choose_pic_3, image("ic_add.png"));
        drain(StreamUtils.executor);
        idle();

        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.image_upload_failed), lastToast());
        // None of the three failures left a URL behind.
        assertTrue(form.imageUrls.isEmpty());
    }

    @Test
    public void sameImageIsRefusedAndDeleteShiftsTheThumbnailsLeft() throws Exception {
        MainActivity form = openForm(launchAgreed(), R.id.tv_module_network);
        File first = image("ic_launcher.png");
        File second = image("app_icon_bg.png");
        pickImage(form, R.id.feedback_choose_pic_1, first);

        // Picking the same file for slot 2 is refused with a toast, and imagePaths still has one
        // entry.
        pickImage(form, R.id.feedback_choose_pic_2, first);
        assertEquals(app.getString(R.string.choose_same_image), lastToast());
        assertEquals(1, form.imagePaths.size());

        pickImage(form, R.id.feedback_choose_pic_2, second);
        // Deleting the first image moves the second one into slot 1, shifting the lists and
        // thumbnails left by one.
        click(form, R.id.feedback_delete_pic_1);

        ImageView slot1 = form.findViewById(R.id.feedback_choose_pic_1);
        assertEquals(List.of(second.getPath()), form.imagePaths);
        assertSame(form.imageBitmaps.get(0), ((BitmapDrawable) slot1.getDrawable()).getBitmap());
        // Only one image is left, so slot 2 has no delete button and slot 3 is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.feedback_delete_pic_2).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.feedback_choose_pic_3).getVisibility());
    }

    @Test
    public void validFeedbackIsPostedSavedInHistoryAndClearsTheDraft() throws Exception {
        MainActivity form = openForm(launchAgreed(), R.id.tv_module_network);
        type(form, R.id.feedback_describe, "Wi-Fi drops every hour");
        // By the asserts below, these indexes select the module Network, the second level Wi-Fi
        // and the problem Cannot connect.
        choose(form, R.id.module_layout, 1, 0);
        // Channel index 1 is posted as the string "2".
        choose(form, R.id.channel_layout, 1);
        type(form, R.id.feedback_order_number, "A123");
        type(form, R.id.feedback_email, "user@example.com");
        pickImage(form, R.id.feedback_choose_pic_1, image("ic_launcher.png"));
        drain(StreamUtils.executor);

        click(form, R.id.feedback_submit_btn);
        // The progress dialog opens before any network work and is the latest alert dialog.
        assertSame(form.submitDialog, ShadowAlertDialog.getLatestAlertDialog());
        // The post runs on UiUtils.executor; idle() then runs its result on the main looper.
        drain(UiUtils.executor);
        idle();

        assertEquals(1, server.feedback.size());
        assertTrue(server.feedback.get(0).startsWith("/save/feedback "));
        // StandInServer stores each body after its request path and a space, so that prefix is cut
        // off before the JSON is parsed.
        JSONObject posted = new JSONObject(server.feedback.get(0).substring("/save/feedback ".length()));
        assertEquals("feedback", posted.getString("type"));
        assertEquals("Wi-Fi drops every hour", posted.getString("describeProblem"));
        assertEquals("Network", posted.getString("moduleBase"));
        assertEquals("Wi-Fi", posted.getString("moduleSecond"));
        // An unset third level is posted as the string "null", not as a JSON null or a missing
        // key.
        assertEquals("null", posted.getString("moduleThird"));
        assertEquals("Cannot connect", posted.getString("problem"));
        assertEquals("2", posted.getString("channel"));
        assertEquals("A123", posted.getString("orderNumber"));
        assertEquals("user@example.com", posted.getString("email"));
        // The uploaded image URL travels in the reserved field.
        assertEquals(server.url() + "/img/1", posted.getString("reserved"));
        assertEquals(android.os.Build.MODEL, posted.getString("model"));
        assertTrue(posted.has("imei"));

        // The history row is written to DatabaseManager's database, with the description as its
        // title.
        try (Cursor history = DatabaseManager.instance.database.query("history", null, null, null, null, null, null)) {
            assertTrue(history.moveToFirst());
            assertEquals("Wi-Fi drops every hour", history.getString(history.getColumnIndex("title")));
        }
        // The draft values kept in the feedback preferences are removed after a successful send.
        assertFalse(prefs("feedback").contains("key_feedback_describe"));
        assertFalse(prefs("feedback").contains("key_feedback_channel"));
        assertTrue(form.isFinishing());
        // The form finishes and starts SendSuccessResultActivity, whose toolbar shows the title of
        // the first module.
        SendSuccessResultActivity success = next(form);
        assertEquals(app.getString(R.string.feedback_success), lastToast());
        assertEquals(app.getString(R.string.bv_module_one),
                ((TextView) success.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void eachMissingOrBadFieldStopsTheSubmitWithItsToast() throws Exception {
        MainActivity form = openForm(launchAgreed(), R.id.tv_module_network);
        // Each call taps submit and checks the toast of the first check that still fails. The
        // fields are then filled one at a time, in the order the form checks them.
        submitExpecting(form, R.string.feedback_describe_empty);
        type(form, R.id.feedback_describe, " abc ");
        // A non-empty description such as " abc " is still rejected, with a different message from
        // the empty case.
        submitExpecting(form, R.string.feedback_describe_none);
        type(form, R.id.feedback_describe, "Wi-Fi drops every hour");
        submitExpecting(form, R.string.module_empty);
        // A module with problems, as the chooser returns it for a suggestion, still lacks one.
        FeedbackModule wifi = form.moduleList.get(1).children.get(1);
        Intent result = new Intent().putExtra("resultModule", wifi);
        // Feeds the result straight to onActivityResult with request code 2020, so the selected
        // module becomes Wi-Fi with no problem chosen.
        form.onActivityResult(2020, Activity.RESULT_OK, result);
        submitExpecting(form, R.string.problem_empty);
        choose(form, R.id.module_layout, 1, 0);
        submitExpecting(form, R.string.channel_empty);
        choose(form, R.id.channel_layout, 0);
        submitExpecting(form, R.string.email_empty);
        type(form, R.id.feedback_email, "user@example");
        submitExpecting(form, R.string.email_invalid);
        type(form, R.id.feedback_email, "user@example.com");
        // Every field now passes, so only the lost connection stops the submit.
        offline();
        submitExpecting(form, R.string.network_error);

        // No failing check opened the progress dialog, and nothing reached the server.
        assertNull(form.submitDialog);
        assertTrue(server.feedback.isEmpty());
    }

    @Test
    public void suggestionGoesToAdviseWithoutChannel() throws Exception {
        LauncherActivity launcher = launchAgreed();
        // Switching the launcher to suggestions before opening the form makes the post an advise.
        click(launcher, R.id.bv_main_toolbar_title_suggestion);
        MainActivity form = openForm(launcher, R.id.tv_module_network);
        type(form, R.id.feedback_describe, "Let me pin Wi-Fi networks");
        // A single index selects the second level Wi-Fi; this suggestion is sent with no problem
        // and no channel.
        choose(form, R.id.module_layout, 1);
        type(form, R.id.feedback_email, "user@example.com");

        click(form, R.id.feedback_submit_btn);
        drain(UiUtils.executor);
        idle();

        assertEquals(1, server.feedback.size());
        assertTrue(server.feedback.get(0).startsWith("/save/advise "));
        JSONObject posted = new JSONObject(server.feedback.get(0).substring("/save/advise ".length()));
        assertEquals("advise", posted.getString("type"));
        assertEquals("Wi-Fi", posted.getString("moduleSecond"));
        // For an advise, the channel and problem keys are left out of the JSON entirely.
        assertFalse(posted.has("channel"));
        assertFalse(posted.has("problem"));
    }

    @Test
    public void failedOrErrorCodeAnswerShowsTheFailureToast() throws Exception {
        MainActivity form = openForm(launchAgreed(), R.id.tv_module_network);
        type(form, R.id.feedback_describe, "Wi-Fi drops every hour");

        // Runs UploadTask on this thread with a reply that is not JSON. Its toast is posted, hence
        // the idle() that follows.
        new UploadTask(form, "not a JSON object").run();
        idle();
        assertEquals(app.getString(R.string.image_upload_failed), lastToast());
        assertTrue(server.feedback.isEmpty());

        // With the server stopped, the full submit below fails to connect.
        server.stop();
        choose(form, R.id.module_layout, 1, 0);
        choose(form, R.id.channel_layout, 0);
        type(form, R.id.feedback_email, "user@example.com");
        click(form, R.id.feedback_submit_btn);
        drain(UiUtils.executor);
        idle();

        // The failed submit shows the image_upload_failed string.
        assertEquals(app.getString(R.string.image_upload_failed), lastToast());
        // The progress dialog is dismissed and the form stays open for another try.
        assertFalse(form.submitDialog.isShowing());
        assertFalse(form.isFinishing());
        // DatabaseManager.instance is still null, so no history was written.
        assertNull(DatabaseManager.instance);
    }

    /**
     * Taps submit and checks the latest toast. It waits on no executor, so it suits only checks
     * that fail before any background work.
     */
    private void submitExpecting(MainActivity form, int toast) {
        click(form, R.id.feedback_submit_btn);
        assertEquals(app.getString(toast), lastToast());
    }
}
