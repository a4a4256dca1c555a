/*
 * Checks that startup goes through MyApplication, which stores app_version under appVer in the
 * statement preferences before any activity exists, and that a first launch shows the main
 * fragment under the statement dialog.
 */
package com.jalnenor.userfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalnenor.userfeedback.activities.LauncherActivity;

import org.junit.Test;

import app.statement.AgreementManager;

public class StartTest extends AppTest {

    @Test
    public void launcherStartsThroughMyApplication() {
        assertTrue(app instanceof MyApplication);
        assertEquals(app.getString(R.string.app_version), prefs("statement").getString("appVer", null));

        LauncherActivity activity = launch();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_main"));
        assertTrue(AgreementManager.statementDialog.isShowing());
    }
}
