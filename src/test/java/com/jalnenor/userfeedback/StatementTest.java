/*
 * Covers the consent dialog, the agreement and privacy pages, About and the storage-permission
 * flow. The consent dialog is reached through the static AgreementManager.statementDialog, so a
 * test that launches again must clear it first. Document pages are checked through the Robolectric
 * shadow of StatementActivity's WebView. A saved copy in the files directory is loaded in place of
 * the bundled asset, and in night mode the page is loaded as data with its light background
 * swapped for a dark one. Permission results are passed straight to onRequestPermissionsResult
 * with request code 1001.
 */
package com.jalnenor.userfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.jalnenor.statement.AboutActivity;
import com.jalnenor.statement.StatementActivity;
import com.jalnenor.userfeedback.activities.LauncherActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import app.statement.AgreementManager;
import app.statement.PrivacyPolicySpan;
import app.statement.UserAgreementSpan;

/** The statement consent, the statement documents, About and the permissions. */
public class StatementTest extends AppTest {

    @Test
    public void agreeingStoresConsentClosesTheDialogAndAsksForTheMissingPermissions() {
        LauncherActivity launcher = launch();
        AlertDialog dialog = AgreementManager.statementDialog;
        assertNotNull(((ImageView) dialog.findViewById(R.id.title_icon)).getDrawable());
        Spanned notice = (Spanned) ((TextView) dialog.findViewById(R.id.notice_content)).getText();
        // The notice holds exactly one span linking to the user agreement and one linking to the
        // privacy policy.
        assertEquals(1, notice.getSpans(0, notice.length(), UserAgreementSpan.class).length);
        assertEquals(1, notice.getSpans(0, notice.length(), PrivacyPolicySpan.class).length);

        // Back does not dismiss the dialog, so consent cannot be skipped that way.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.agree_btn).performClick();

        // Agreeing stores isAgree, closes the dialog and requests the image permission with code
        // 1001.
        assertTrue(prefs("statement").getBoolean("isAgree", false));
        assertFalse(dialog.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);

        // The static field still holds the closed dialog, so it is cleared to see whether the next
        // launch creates a new one. With consent stored, it does not.
        AgreementManager.statementDialog = null;
        launch();
        assertNull(AgreementManager.statementDialog);
    }

    @Test
    public void cancelFinishesTheLauncher() {
        LauncherActivity launcher = launch();
        AgreementManager.statementDialog.findViewById(R.id.cancel_btn).performClick();

        // Cancel finishes the launcher without storing consent.
        assertTrue(launcher.isFinishing());
        assertFalse(prefs("statement").getBoolean("isAgree", false));
    }

    @Test
    public void noticeLinksOpenTheDocumentsFromTheAsset() throws Exception {
        // Offline and with no saved copy in the files directory, both pages come from the bundled
        // assets.
        offline();
        LauncherActivity launcher = launch();
        TextView noticeView = AgreementManager.statementDialog.findViewById(R.id.notice_content);
        Spanned notice = (Spanned) noticeView.getText();

        notice.getSpans(0, notice.length(), UserAgreementSpan.class)[0].onClick(noticeView);
        StatementActivity user = next(launcher);
        assertEquals("file:///android_asset/locale_user.html", webOf(user).getLastLoadedUrl());

        notice.getSpans(0, notice.length(), PrivacyPolicySpan.class)[0].onClick(noticeView);
        StatementActivity privacy = next(launcher);
        assertEquals("file:///android_asset/locale_privacy.html", webOf(privacy).getLastLoadedUrl());
        // The privacy page shows the shared statement title.
        assertEquals(app.getString(R.string.statement_activity_title),
                ((TextView) privacy.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void savedCopyTakesThePlaceOfTheAsset() throws Exception {
        offline();
        File saved = new File(app.getFilesDir(), "user_agreement.html");
        // A copy in the files directory, under the name the update saves to, replaces the asset
        // and is loaded by its file URL.
        Files.writeString(saved.toPath(), "<body style=\"background: #F4F3F9;\">saved</body>");

        StatementActivity user = next(aboutRow(R.id.about_user));

        assertEquals("file://" + saved.getAbsolutePath(), webOf(user).getLastLoadedUrl());
    }

    /**
     * The night qualifier runs this test with the dark resources.
     */
    @Test
    @Config(qualifiers = "night")
    public void nightModeShowsThePageTextOnADarkBackground() throws Exception {
        offline();
        StatementActivity privacy = next(aboutRow(R.id.about_policy));
        // In night mode the page is loaded as data rather than by URL, so the loaded text itself
        // is checked.
        String page = webOf(privacy).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Privacy Policy"));
        // The light background style is replaced with a black background and white text.
        assertTrue(page.contains("background: #000000;color:#FFFFFF;"));
        assertFalse(page.contains("#F4F3F9"));

        Files.writeString(new File(app.getFilesDir(), "user_agreement.html").toPath(),
                "<body style=\"background: #F4F3F9;\">saved</body>");
        StatementActivity user = next(aboutRow(R.id.about_user));
        // The saved copy's body style is rewritten the same way, and the loaded data ends with a
        // newline that the file did not have.
        assertEquals("<body style=\"background: #000000;color:#FFFFFF;\">saved</body>\n",
                webOf(user).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aboutShowsTheVersionAndStoresTheTestSwitch() throws Exception {
        AboutActivity about = openAbout(launchAgreed());

        assertEquals(app.getString(R.string.app_version),
                ((TextView) about.findViewById(R.id.about_version_text)).getText().toString());
        // Tapping the row toggles the switch and stores its state as testAdMode.
        about.findViewById(R.id.about_ad).performClick();
        assertTrue(((Switch) about.findViewById(R.id.test_ad_switch)).isChecked());
        assertTrue(prefs("statement").getBoolean("testAdMode", false));

        about.findViewById(R.id.about_user).performClick();
        Intent user = shadowOf(about).getNextStartedActivity();
        assertEquals(StatementActivity.class.getName(), user.getComponent().getClassName());
        // The row starts StatementActivity with isUserAgreement set instead of showing the page
        // itself.
        assertTrue(user.getBooleanExtra("isUserAgreement", false));
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void denialThatWillNotBeAskedAgainOffersTheSettingsPage() {
        LauncherActivity launcher = launchAgreed();
        String[] permissions = {Manifest.permission.READ_MEDIA_IMAGES};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // While a rationale may still be shown, a denial opens no settings dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
        launcher.onRequestPermissionsResult(1001, permissions, denied);
        assertNull(launcher.permissionDialog);

        // Without a rationale the system will not ask again, so the launcher offers its own
        // dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], false);
        launcher.onRequestPermissionsResult(1001, permissions, denied);
        AlertDialog dialog = launcher.permissionDialog;
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(dialog.isShowing());
        // No only dismisses the dialog.
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());

        // Another denial shows the dialog again. Yes opens this app's details page in Settings and
        // dismisses the dialog.
        launcher.onRequestPermissionsResult(1001, permissions, denied);
        launcher.permissionDialog.findViewById(R.id.yes).performClick();
        Intent settings = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
        assertFalse(launcher.permissionDialog.isShowing());
    }

    @Test
    public void interruptedRequestShowsTheToast() {
        LauncherActivity launcher = launchAgreed();

        // The platform passes empty arrays when a request is interrupted; this yields the storage
        // toast and no dialog.
        launcher.onRequestPermissionsResult(1001, new String[0], new int[0]);

        assertEquals(app.getString(R.string.storage_permission), lastToast());
        assertNull(launcher.permissionDialog);
    }

    /**
     * About is reached through the overflow popup of the feedback fragment.
     */
    private AboutActivity openAbout(LauncherActivity launcher) throws Exception {
        click(launcher, R.id.ll_overflow);
        launcher.feedbackFragment.popupWindow.getContentView()
                .findViewById(R.id.bv_popupwindow_option_about).performClick();
        return next(launcher);
    }

    /** Opens About from the feedback home and taps one of its document rows. */
    private AboutActivity aboutRow(int rowId) throws Exception {
        AboutActivity about = openAbout(launchAgreed());
        about.findViewById(rowId).performClick();
        return about;
    }

    /**
     * Gives access to the URL or data last loaded into the page's WebView.
     */
    private static ShadowWebView webOf(StatementActivity activity) {
        return shadowOf(activity.webView);
    }
}
