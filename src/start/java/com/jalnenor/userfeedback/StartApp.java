/*
 * Launches the app under Robolectric as a device would, then prints and renders what the launcher
 * screen shows. A StandInServer is started and the app is pointed at it, and the custom system
 * service is registered. The package's launch intent then drives LauncherActivity through setup.
 * Shown texts are printed by a recursive view walk, the decor view is drawn into a PNG, and a
 * showing statement dialog is printed and drawn on top. Last, it waits on the agreement executor,
 * reads the stored agreement version and stops the server.
 */
package com.jalnenor.userfeedback;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.blackview.server.BlackviewServerManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnenor.userfeedback.activities.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.statement.AgreementManager;
import standin.StandInServer;

/**
 * The start: runs the app under Robolectric as the system would (MyApplication, then the
 * manifest's launcher activity, with the "blackview" stand-in registered as that system service
 * and the app's servers pointed at their stand-in), prints the texts that the screen shows and writes the screen to target/launcher.png. It asserts
 * nothing: it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(StandInServer.AGREEMENT_DIR);
        server.pointAppAtIt();
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the activity is built, so lookups by that name during launch find it.
        shadowOf(app).setSystemService("blackview", new BlackviewServerManager());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // Runs what setup posted to the main thread, so the screen reflects it before being read.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);

        AlertDialog dialog = AgreementManager.statementDialog;
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("== statement dialog");
            printTexts(dialogView);
            // Dims the screen with black at alpha 0x80 of 0xFF, about half, before the dialog is
            // drawn over it.
            canvas.drawARGB(0x80, 0, 0, 0);
            // Centres the dialog and sits it at the bottom, raised by its window's y offset; a
            // 1080-wide screen and a 900-wide dialog shift it right by 90.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f,
                    screen.getHeight() - dialogView.getHeight() - dialog.getWindow().getAttributes().y);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to target/launcher.png");
        // Waits on an empty task so earlier queued work, such as the agreement fetch, has had its
        // turn before the preference is read.
        AgreementManager.executor.submit(() -> { }).get();
        System.out.println("== agreement version from the server stand-in: "
                + app.getSharedPreferences("statement", 0).getInt("agreementVer", 0));
        server.stop();
    }

    /**
     * Depth-first walk printing every non-empty shown TextView; isShown also checks the ancestors,
     * so a hidden parent skips its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
