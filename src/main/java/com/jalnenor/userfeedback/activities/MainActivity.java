/*
 * Drives a feedback form where the user writes a description and picks a module, and an optional
 * problem, from a three-level tree. The form also takes a purchase channel, an email, an optional
 * order number and up to five images, then submits. onCreate wires the views, restores draft text
 * from the "feedback" preferences and starts ModuleLoadTask, which builds the module tree from an
 * XML resource off the main thread and reselects the module whose key was stored. Chooser
 * activities report back through onActivityResult under request codes 2020, 2021 and 2026. Picked
 * images become rounded thumbnails in five fixed slots, tracked by index-aligned lists, and each
 * file is handed to an upload task. Submitting validates fields in a fixed order, builds a JSON
 * object and queues an UploadTask; the main-thread handler then records history, clears the draft
 * and closes the screen when code 1990 arrives.
 */
package com.jalnenor.userfeedback.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.feedback.util.FeedbackModuleUtils;
import app.feedback.util.ImageUploadTask;
import app.feedback.util.StreamUtils;
import app.feedback.util.UiUtils;
import app.feedback.database.DatabaseManager;
import app.feedback.listener.ConfirmClickListener;
import app.feedback.listener.DialogDismissListener;
import app.feedback.listener.DismissClickListener;
import app.feedback.listener.ImageUploadListener;
import app.feedback.listener.UploadTask;
import app.statement.AgreementManager;

import com.jalnenor.userfeedback.R;
import com.jalnenor.userfeedback.bean.FeedbackModule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the click listener for every tappable row, image slot, delete button and the submit
 * button, dispatching on the view id in onClick.
 */
public class MainActivity extends PermissionActivity implements View.OnClickListener {

    /**
     * Tag shared by all log calls in this class and its inner classes.
     */
    public static final String logTag = "kvlog_" + MainActivity.class.getSimpleName();

    public EditText describeEdit, orderNumberEdit, emailEdit;
    public TextView moduleText, problemText, channelText, charCountText;
    public TextView feedbackTypeText;
    public View moduleLongView, channelDivider, channelLongView, problemLayout, problemLongView, channelLayout;
    public TextView moduleFullText, problemFullText, channelFullText;
    public View moduleShortView;
    public Context appContext;
    public AlertDialog exitDialog, submitDialog;
    public boolean isPaused = false;
    /**
     * Line limit used by refreshTextLayout: a row whose text wraps past three lines is swapped for
     * its long variant.
     */
    public int maxLines = 3;
    /**
     * Tracks whether the email field was already switched to single-line mode, so the switch and
     * cursor move happen once per non-empty stretch rather than on every keystroke.
     */
    public boolean emailSingleLine = false;

    /**
     * Top-level modules built by ModuleLoadTask; null until onPostExecute runs, which is why the
     * module click handler checks it first.
     */
    public ArrayList<FeedbackModule> moduleList;
    /**
     * Module currently chosen; set by a chooser result, by instance-state restore, or by
     * ModuleLoadTask when a node's key equals the stored module key.
     */
    public FeedbackModule selectedModule;
    /**
     * 0 means the default feedback type, which shows the channel row and the problem row and
     * labels the form as brand feedback; any other value hides both.
     */
    public int feedbackType = 0;
    /**
     * Static, so it is shared by every instance and decides, once a submit succeeds, whether a
     * toast is shown or the result screen is started.
     */
    public static volatile Boolean isFromUseGuide = false;
    /**
     * Index into the channel string arrays; -1 means no channel chosen yet, and both the submit
     * check and the JSON channel lookup rely on that sentinel.
     */
    public int channelIndex = -1;
    /**
     * Maps a second-level module key to its third-level children, so the problem row can reopen
     * the sibling list of a selected problem through its keyParent.
     */
    public HashMap<String, ArrayList<FeedbackModule>> moduleChildren = new HashMap<>();
    public boolean isSubmitting = false;
    /**
     * Title shown in the toolbar and passed on to the success screen.
     */
    public String currentModuleName;
    public boolean isResumed = false;
    /**
     * Set by resetFeedbackData; while true, back press leaves at once without the unsaved-changes
     * dialog.
     */
    public boolean isResetting = false;
    /**
     * Ordinal of FeedbackModuleUtils.ModuleType selecting which top-level module the screen
     * handles; it also indexes moduleList when the module chooser opens.
     */
    public int moduleIndex = 0;
    /**
     * Five fixed image slots and their delete buttons, filled in slot order by onCreate so list
     * index equals slot number.
     */
    public List<ImageView> imageViews = new ArrayList<ImageView>();
    public List<ImageButton> deleteButtons = new ArrayList<ImageButton>();
    /**
     * Thumbnails and file paths of the filled slots, kept index-aligned with each other and with
     * the slot lists: entry i shows in slot i.
     */
    public List<Bitmap> imageBitmaps = new ArrayList<Bitmap>();


    /**
     * Remote image addresses joined into the "reserved" JSON field on submit; removeImageByIndex
     * also removes by slot index.
     */
    public List<String> imageUrls = new ArrayList<String>();
    public List<String> imagePaths = new ArrayList<String>();
    /**
     * Slot that the pending image pick will fill, set by pickImage and read when the pick result
     * arrives.
     */
    public int selectedImageIndex = 0;
    /**
     * Must be set before ModuleLoadTask runs, since the parser reads it to decide whether module
     * "07" is kept.
     */
    public boolean hasFingerprint = false;

    /**
     * Bound to the main looper so its messages can touch views even when sent from worker threads.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 1990: feedback posted, 1991: request finished without a result
            switch (msg.what) {
                case 1991:
                    // Results that arrive while the screen is not resumed are dropped; a 1991
                    // message carrying a non-null object also does nothing here.
                    if (isResumed && msg.obj == null) {
                        UiUtils.showToast(appContext, getString(R.string.image_upload_failed));
                        if (submitDialog != null) {
                            submitDialog.dismiss();
                        }
                    }
                    break;
                case 1990:
                    if (isResumed) {
                        // The shared DatabaseManager is created lazily on first use and kept in
                        // its static field for later calls.
                        if (DatabaseManager.instance == null) {
                            DatabaseManager.instance = new DatabaseManager(appContext);
                        }
                        DatabaseManager databaseManager = DatabaseManager.instance;
                        // The history row stores the description text as its title and the current
                        // wall-clock time in milliseconds.
                        String title = describeEdit.getText().toString();
                        long time = System.currentTimeMillis();
                        ContentValues values = new ContentValues();
                        values.put("title", title);
                        values.put("time", time);
                        databaseManager.database.insert("history", null, values);
                        // The draft is cleared before leaving, so reopening the form starts empty;
                        // isResetting stays true, letting any later back press skip the exit
                        // dialog.
                        resetFeedbackData();
                        if (isFromUseGuide) {
                            UiUtils.showToast(MainActivity.this, getString(R.string.submit_success_tip));
                        } else {
                            Intent intent = new Intent(appContext, SendSuccessResultActivity.class);
                            intent.putExtra("bv_currrent_module", currentModuleName);
                            startActivity(intent);
                        }
                        // The form closes after either branch, so the success screen replaces it
                        // rather than stacking on top.
                        finish();
                        if (submitDialog != null) {
                            submitDialog.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Clears the stored draft (description, module, channel, shop name, order number, email) and
     * the in-memory image lists; it does not clear the visible text fields.
     */
    public final void resetFeedbackData() {
        isResetting = true;
        AgreementManager.saveDescribe(appContext, "");
        AgreementManager.saveModule(appContext, "");
        AgreementManager.saveChannel(appContext, -1);
        // The shop name is always empty here, so the first branch runs and the stored shop name
        // key is removed.
        String shopName = "";
        if (TextUtils.isEmpty(shopName)) {
            appContext.getSharedPreferences("feedback", Context.MODE_PRIVATE).edit()
                    .remove("key_feedback_shop_name").apply();
        } else {
            appContext.getSharedPreferences("feedback", Context.MODE_PRIVATE).edit()
                    .putString("key_feedback_shop_name", shopName).apply();
        }
        AgreementManager.saveOrderNumber(appContext, "");
        AgreementManager.saveEmail(appContext, "");
        // Clearing only drops list references; views still showing thumbnails are not reset here.
        if (imageUrls.size() > 0) {
            imageUrls.clear();
        }
        if (imageBitmaps.size() > 0) {
            imageBitmaps.clear();
        }
        if (imagePaths.size() > 0) {
            imagePaths.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity itself serves as the context for preferences, dialogs and resources
        // throughout.
        appContext = this;
        // Wipes any draft left by a previous instance before reading stored values back; the flag
        // is cleared right after so back press checks for unsaved input again.
        resetFeedbackData();
        isResetting = false;
        final Intent intent = getIntent();
        // A null intent is treated as not coming from the guide.
        final boolean isFromUseGuideIntent = intent != null && intent.getBooleanExtra("isFromUseGuide", false);
        if (isFromUseGuideIntent) {
            // Static, so a later instance opened normally sets it back to false.
            isFromUseGuide = true;
            currentModuleName = getString(R.string.title_more_module);
            // Guide launches always open the "more" module regardless of extras.
            moduleIndex = FeedbackModuleUtils.ModuleType.MOUDEL_TYPE_SYSTEM_MORE.ordinal();
            Log.d(logTag, "More ,is from UseGuide " + isFromUseGuide);
        }
        if (!isFromUseGuideIntent) {
            isFromUseGuide = false;
            // The module extra holds a string resource id, not text; without it the "other" module
            // title is used and the module index defaults to 0.
            currentModuleName = getString(intent.getIntExtra("bv_currrent_module", R.string.other_module));
            moduleIndex = intent.getIntExtra("bv_currrent_module_index", 0);
        }
        setContentView(R.layout.activity_main);

        describeEdit = findViewById(R.id.feedback_describe);
        moduleText = findViewById(R.id.module_text);
        // The hardware module shows a fixed message instead of a choosable module name.
        if (isHardwareModuleSelected()) {
            moduleText.setText(R.string.unsupported_by_emotion_log);
        }
        feedbackTypeText = findViewById(R.id.feedback_type_text);
        problemLayout = findViewById(R.id.problem_layout);
        problemText = findViewById(R.id.problem_text);
        channelLayout = findViewById(R.id.channel_layout);
        channelText = findViewById(R.id.feedback_channel_text);
        channelDivider = findViewById(R.id.channel_divider);
        orderNumberEdit = findViewById(R.id.feedback_order_number);
        emailEdit = findViewById(R.id.feedback_email);

        charCountText = findViewById(R.id.count);
        // Initial counter text; restoring a saved description further down fires the watcher and
        // overwrites it with the real count.
        charCountText.setText(" (0/400)");

        findViewById(R.id.module_layout).setOnClickListener(this);
        problemLayout.setOnClickListener(this);
        channelLayout.setOnClickListener(this);
        findViewById(R.id.feedback_submit_btn).setOnClickListener(this);

        // The same view as the module_layout click target above, kept as the short variant that
        // refreshTextLayout swaps with the long one.
        moduleShortView = findViewById(R.id.module_layout);
        moduleLongView = findViewById(R.id.module_long_layout);
        moduleLongView.setOnClickListener(this);

        problemLongView = findViewById(R.id.problem_long_layout);
        problemLongView.setOnClickListener(this);
        problemFullText = findViewById(R.id.problem_long_text);

        channelLongView = findViewById(R.id.channel_long_layout);
        channelLongView.setOnClickListener(this);
        channelFullText = findViewById(R.id.channel_long_text);

        moduleFullText = findViewById(R.id.module_long_text);

        ImageView image1View = findViewById(R.id.feedback_choose_pic_1);
        ImageView image2View = findViewById(R.id.feedback_choose_pic_2);
        ImageView image3View = findViewById(R.id.feedback_choose_pic_3);
        ImageView image4View = findViewById(R.id.feedback_choose_pic_4);
        ImageView image5View = findViewById(R.id.feedback_choose_pic_5);

        image1View.setOnClickListener(this);
        image2View.setOnClickListener(this);
        image3View.setOnClickListener(this);
        image4View.setOnClickListener(this);
        image5View.setOnClickListener(this);

        imageViews.add(image1View);
        imageViews.add(image2View);
        imageViews.add(image3View);
        imageViews.add(image4View);
        imageViews.add(image5View);

        ImageButton deleteButton1 = findViewById(R.id.feedback_delete_pic_1);
        ImageButton deleteButton2 = findViewById(R.id.feedback_delete_pic_2);
        ImageButton deleteButton3 = findViewById(R.id.feedback_delete_pic_3);
        ImageButton deleteButton4 = findViewById(R.id.feedback_delete_pic_4);
        ImageButton deleteButton5 = findViewById(R.id.feedback_delete_pic_5);

        deleteButton1.setOnClickListener(this);
        deleteButton2.setOnClickListener(this);
        deleteButton3.setOnClickListener(this);
        deleteButton4.setOnClickListener(this);
        deleteButton5.setOnClickListener(this);

        deleteButtons.add(deleteButton1);
        deleteButtons.add(deleteButton2);
        deleteButtons.add(deleteButton3);
        deleteButtons.add(deleteButton4);
        deleteButtons.add(deleteButton5);

        // Watchers are attached before the saved draft is restored, so restoring text runs
        // afterTextChanged, which updates the counter and stores the text again.
        describeEdit.addTextChangedListener(new FeedbackTextWatcher(describeEdit));
        orderNumberEdit.addTextChangedListener(new FeedbackTextWatcher(orderNumberEdit));
        emailEdit.addTextChangedListener(new FeedbackTextWatcher(emailEdit));

        UiUtils.initToolbar(this, currentModuleName);

        int storedType = AgreementManager.getFeedbackType(this);
        Log.d(logTag, "initFeedbackData: feedbacktype = " + storedType);
        // feedbackType starts at 0, so views are refreshed here only when the stored type differs.
        if (feedbackType != storedType) {
            feedbackType = storedType;
            AgreementManager.saveFeedbackType(appContext, feedbackType);
            updateFeedbackTypeViews();
        }

        // Read before the module tree is built, which leaves out "07" without a fingerprint sensor.
        hasFingerprint = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
        // Parses the module tree off the main thread; selectedModule is resolved in the background
        // and the view refresh happens in onPostExecute.
        new ModuleLoadTask().execute();
        feedbackType = AgreementManager.getFeedbackType(appContext);
        updateFeedbackTypeViews();
        // Draft values are read straight from the "feedback" preferences and applied only when
        // non-empty.
        String describe = appContext.getSharedPreferences("feedback",
                Context.MODE_PRIVATE).getString("key_feedback_describe", "");
        if (!TextUtils.isEmpty(describe)) {
            describeEdit.setText(describe);
        }
        // Restores the chosen channel, -1 when none; updateChannelText does nothing for -1.
        channelIndex = appContext.getSharedPreferences("feedback",
                Context.MODE_PRIVATE).getInt("key_feedback_channel", -1);
        updateChannelText();

        String orderNumber =
                appContext.getSharedPreferences("feedback",
                        Context.MODE_PRIVATE).getString("key_feedback_order_number", "");
        if (!TextUtils.isEmpty(orderNumber)) {
            orderNumberEdit.setText(orderNumber);
        }

        String email = appContext.getSharedPreferences("feedback",
                Context.MODE_PRIVATE).getString("key_feedback_email", "");
        if (!TextUtils.isEmpty(email)) {
            emailEdit.setText(email);
        }

        // The label follows the same rule as isDefaultFeedbackType: 0 is brand feedback, anything
        // else other feedback.
        if (feedbackType == 0) {
            feedbackTypeText.setText(getResources().getString(R.string.brand_feedback));
        } else {
            feedbackTypeText.setText(getResources().getString(R.string.other_feedback));
        }
        // Image lists were already emptied by resetFeedbackData; images only come back through
        // onRestoreInstanceState, which runs after onCreate.
        if (imageUrls.size() > 0) {
            imageUrls.clear();
        }
        if (imageBitmaps.size() > 0) {
            imageBitmaps.clear();
        }
        if (imagePaths.size() > 0) {
            imagePaths.clear();
        }

        // Passing true with no view asks every visible row to re-measure once laid out.
        refreshTextLayout(true, null);
    }

    /**
     * Rebuilds the image slots, module and channel from the bundle written by onSaveInstanceState,
     * then writes module and channel back to storage because resetFeedbackData cleared them in
     * onCreate.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedImageIndex = savedInstanceState.getInt("select_image_index");
        // Paths were saved as "image_path0", "image_path1", ... with their count under
        // "image_count".
        int pathSize = savedInstanceState.getInt("image_count");
        for (int i = 0; i < pathSize; i++) {
            imagePaths.add(i, savedInstanceState.getString("image_path" + i));
        }
        // From API 33 the typed getParcelable overload is used; older releases only have the
        // untyped one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            selectedModule = savedInstanceState.getParcelable("feedback_module", FeedbackModule.class);
        } else {
            selectedModule = savedInstanceState.getParcelable("feedback_module");
        }
        channelIndex = savedInstanceState.getInt("channel_position", -1);
        // Each saved file is decoded again and shrunk to the slot thumbnail size, since bitmaps
        // are not kept in the bundle.
        for (int i = 0; i < imagePaths.size(); i++) {
            Bitmap bmp = BitmapFactory.decodeFile(imagePaths.get(i));
            bmp = createRoundedThumbnail(bmp, getResources().getDimension(R.dimen.image_raidus),
                    (int) getResources().getDimension(R.dimen.image_width),
                    (int) getResources().getDimension(R.dimen.image_height));
            imageBitmaps.add(bmp);
            imageViews.get(i).setVisibility(View.VISIBLE);
            deleteButtons.get(i).setVisibility(View.VISIBLE);
            imageViews.get(i).setImageBitmap(bmp);
            // Slot indices run 0 to 4, so only slots 0 to 3 have a next slot to reveal as the
            // empty add target; with two restored images slots 0 and 1 show thumbnails and slot 2
            // appears empty.
            if (i <= 3) {
                imageViews.get(i + 1).setVisibility(View.VISIBLE);
            }
        }
        if (selectedModule != null) {
            updateModuleView();
            AgreementManager.saveModule(appContext, selectedModule.key);
        }
        if (channelIndex != -1) {
            AgreementManager.saveChannel(appContext, channelIndex);
        }
        updateChannelText();
    }

    /**
     * Saves only the selection slot, image paths, module and channel; text fields are kept through
     * the stored draft instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("select_image_index", selectedImageIndex);
        int i = 0;
        for (; i < imagePaths.size(); i++) {
            outState.putString("image_path" + i, imagePaths.get(i));
        }
        // After the loop i equals the number of paths, so it doubles as the count.
        outState.putInt("image_count", i);
        if (selectedModule != null) {
            outState.putParcelable("feedback_module", selectedModule);
        }
        // With no channel the key is omitted, and restore falls back to -1.
        if (channelIndex != -1) {
            outState.putInt("channel_position", channelIndex);
        }
    }

    /**
     * Joins two system properties into one comma-separated string; each falls back to the text
     * "null" when unset.
     */
    public final String getImeis() {
        StringBuilder imeis = new StringBuilder();
        String imei1 = SystemProperties.get("persist.radio.bv_imei1", "null");
        imeis.append(imei1);
        String imei2 = SystemProperties.get("persist.radio.bv_imei2", "null");
        Log.d("Mira", "imei2:" + imei2);
        // A comma is inserted only when the second value does not already begin with one, so "A"
        // and "B" give "A,B", and "A" with ",B" also gives "A,B".
        if (!imei2.startsWith(",")) {
            imeis.append(",");
        }
        imeis.append(imei2);
        return imeis.toString();
    }

    /**
     * Scales the source to exactly width by height, ignoring aspect ratio, then masks it to a
     * rectangle whose top two corners are rounded by roundPx.
     */
    public final Bitmap createRoundedThumbnail(Bitmap sourceBitmap, float roundPx, int width, int height) {
        int originalWidth = sourceBitmap.getWidth();
        int originalHeight = sourceBitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own: a 1000x500 source into a 200x200 slot gets factors 0.2
        // and 0.4, so the image is stretched rather than cropped.
        matrix.postScale((float) width / originalWidth, (float) height / originalHeight);
        sourceBitmap =
                Bitmap.createBitmap(sourceBitmap, 0, 0, originalWidth, originalHeight, matrix, true);
        // ARGB_8888 keeps an alpha channel, so the area outside the rounded shape stays
        // transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas, which SRC_IN relies on to drop bitmap pixels
        // outside the shape.
        canvas.drawARGB(0, 0, 0, 0);
        Path path = new Path();
        // The eight radii are x,y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the first two corners get roundPx.
        path.addRoundRect(
                rectF, new float[] {
                        roundPx, roundPx, roundPx, roundPx, 0.0f, 0.0f, 0.0f, 0.0f
                }, Path.Direction.CCW);
        // The clip limits drawing to the path, and the path is what is drawn, so the bottom
        // corners come out square.
        canvas.clipPath(path);
        canvas.drawPath(path, paint);
        // SRC_IN keeps source pixels only where the canvas already has alpha, that is inside the
        // white path just drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, rect, rect, paint);
        return output;
    }

    /**
     * Chooses between the short and long layout of each row by measuring after layout; textView
     * limits the work to one row, while isLayoutChange re-checks every row currently shown.
     */
    public final void refreshTextLayout(final boolean isLayoutChange, final TextView textView) {
        if (textView == moduleText || isLayoutChange) {
            // Posting defers the measurement until the view has been laid out, when line count and
            // width are valid.
            moduleText.post(new Runnable() {
                @Override
                public void run() {
                    // Width of the first character: a view narrower than that cannot show any
                    // text, which also triggers the long layout.
                    int moduleWidth =
                            (int) (moduleText.getPaint().measureText(String.valueOf(moduleText.getText().charAt(0))));
                    if ((moduleText.getLineCount() > maxLines)
                            || (moduleText.getWidth() < moduleWidth)) {
                        moduleShortView.setVisibility(View.GONE);
                        moduleLongView.setVisibility(View.VISIBLE);
                        moduleFullText.setText(moduleText.getText());
                    } else {
                        moduleShortView.setVisibility(View.VISIBLE);
                        moduleLongView.setVisibility(View.GONE);
                    }
                }
            });
        }
        // The problem row is re-measured on a layout change only when one of its two variants is
        // shown.
        boolean hasProblem = false;
        if (problemLayout.getVisibility() == View.VISIBLE
                || problemLongView.getVisibility() == View.VISIBLE) {
            hasProblem = true;
        }
        if (textView == problemText || (isLayoutChange && hasProblem)) {
            problemText.post(new Runnable() {
                @Override
                public void run() {
                    // Read again here, since the caller may have hidden the row after posting.
                    boolean isProblemSelected = problemLayout.getVisibility() == View.VISIBLE
                            || problemLongView.getVisibility() == View.VISIBLE;
                    int problemWidth =
                            (int) (problemText.getPaint().measureText(String.valueOf(problemText
                                    .getText().charAt(0))));
                    if (isProblemSelected
                            && ((problemText.getLineCount() > maxLines)
                            || (problemText.getWidth() < problemWidth))) {
                        problemLayout.setVisibility(View.GONE);
                        problemLongView.setVisibility(View.VISIBLE);
                        problemFullText.setText(problemText.getText());
                    } else if (isProblemSelected) {
                        problemLayout.setVisibility(View.VISIBLE);
                        problemLongView.setVisibility(View.GONE);
                    }
                }
            });
        }

        // The flag is reused for the channel row; it is copied into a final local because the
        // posted runnable must capture it.
        hasProblem = false;
        if (channelLayout.getVisibility() == View.VISIBLE
                || channelLongView.getVisibility() == View.VISIBLE) {
            hasProblem = true;
        }
        final boolean isChannelSelected = hasProblem;
        if (textView == channelText || (isLayoutChange && isChannelSelected)) {
            channelText.post(new Runnable() {
                @Override
                public void run() {
                    int channelWidth =
                            (int) (channelText.getPaint().measureText(String.valueOf(channelText
                                    .getText().charAt(0))));
                    // Unlike the problem row, this decision uses the visibility captured before
                    // posting, not a fresh read.
                    if (isChannelSelected
                            && ((channelText.getLineCount() > maxLines)
                            || (channelText.getWidth() < channelWidth))) {
                        channelLayout.setVisibility(View.GONE);
                        channelLongView.setVisibility(View.VISIBLE);
                        channelFullText.setText(channelText.getText());
                    } else {
                        channelLongView.setVisibility(View.GONE);
                        channelLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Shows a module and problem title, with "not selected" for empty values, and re-measures the
     * affected rows; the hardware module keeps its fixed message and skips the module re-measure.
     */
    public final void setModuleValue(String module, String problem) {
        Log.d(logTag, "setModuleValue: moduleValue = " + module + " problemValue = " + problem);
        if (isHardwareModuleSelected()) {
            moduleText.setText(R.string.unsupported_by_emotion_log);
        } else {
            if (TextUtils.isEmpty(module)) {
                moduleText.setText(R.string.not_selected);
            } else {
                moduleText.setText(module);
            }
            refreshTextLayout(false, moduleText);
        }
        if (TextUtils.isEmpty(problem)) {
            problemText.setText(R.string.not_selected);
        } else {
            problemText.setText(problem);
        }
        refreshTextLayout(false, problemText);
    }

    public final boolean isDefaultFeedbackType() {
        return feedbackType == 0;
    }

    /**
     * Compares the module index against the hardware entry's ordinal, so the order of ModuleType
     * constants matters.
     */
    public final boolean isHardwareModuleSelected() {
        Log.d(logTag, "isModuleHardwareSelected: mSelectedModulIndex = " + moduleIndex);
        return moduleIndex == FeedbackModuleUtils.ModuleType.MOUDEL_TYPE_SYSTEM_HARDWARE.ordinal();
    }

    /**
     * Does nothing while no channel is chosen; otherwise channelIndex must be a valid index into
     * both channel title arrays.
     */
    public final void updateChannelText() {
        if (channelIndex != -1) {
            // One specific device brand uses an alternative set of channel titles; all others use
            // the default list.
            if (android.os.Build.BRAND.equals("OSCAL")) {
                channelText.setText(appContext.getResources().getStringArray(R.array.channel_alt_titles)[channelIndex]);
            } else {
                channelText.setText(appContext.getResources().getStringArray(R.array.channel_list)[channelIndex]);

            }
            refreshTextLayout(false, channelText);
        }
    }

    /**
     * Updates the module and problem rows from selectedModule and the feedback type; the problem
     * row shows only for the default type and only where a problem can be chosen.
     */
    public final void updateModuleView() {

        boolean isDefaultFeedbackType = isDefaultFeedbackType();
        // With no module yet, only the problem row visibility is set: hidden for the hardware
        // module, otherwise shown for the default type.
        if (selectedModule == null) {
            if (isHardwareModuleSelected()) {
                problemLayout.setVisibility(View.GONE);
            } else {
                problemLayout.setVisibility(isDefaultFeedbackType ? View.VISIBLE : View.GONE);
            }
            return;
        }
        switch (selectedModule.depth) {
            // Depth 0 and 1 nodes show their own title, with the problem row shown when the node
            // has a list of problems under it.
            case 0:
            case 1:
                setModuleValue(selectedModule.title, null);
                if (isDefaultFeedbackType) {
                    problemLayout.setVisibility(selectedModule.isListProblem ? View.VISIBLE : View.GONE);
                } else {
                    problemLayout.setVisibility(View.GONE);
                }
                break;
            // A depth-2 node marked as a problem shows its second-level parent as the module and
            // itself as the problem; otherwise it is shown as the module itself.
            case 2:
                if (isDefaultFeedbackType) {
                    if (selectedModule.isProblem) {
                        setModuleValue(selectedModule.titleSecond, selectedModule.title);
                        problemLayout.setVisibility(View.VISIBLE);
                    } else {
                        setModuleValue(selectedModule.title, null);
                        problemLayout.setVisibility(selectedModule.isListProblem ? View.VISIBLE : View.GONE);
                    }
                } else {
                    if (selectedModule.isProblem) {
                        setModuleValue(selectedModule.titleSecond, selectedModule.title);
                    } else {
                        setModuleValue(selectedModule.title, null);
                    }
                    problemLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Shows the channel row and its divider only for the default type, then refreshes module and
     * problem rows, whose visibility also depends on the type.
     */
    public final void updateFeedbackTypeViews() {
        if (isDefaultFeedbackType()) {
            channelLayout.setVisibility(View.VISIBLE);
            channelDivider.setVisibility(View.VISIBLE);
        } else {
            channelLayout.setVisibility(View.GONE);
            channelDivider.setVisibility(View.GONE);
        }
        updateModuleView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FeedbackModule module = null;
        // Code 2020 carries a chosen FeedbackModule under "resultModule"; its key is stored so
        // ModuleLoadTask can reselect it next time.
        if (requestCode == 2020 && resultCode == RESULT_OK) {
            module = data.getParcelableExtra("resultModule");
            if (module != null) {
                selectedModule = module;
                updateModuleView();
                AgreementManager.saveModule(appContext, module.key);
            }
        } else if (requestCode == 2021
                && resultCode == RESULT_OK) {
            // Code 2021 carries the chosen channel position; -1 leaves the previous choice in
            // place.
            int channelPosition = data.getIntExtra("extraChannel", -1);
            if (channelPosition != -1) {
                channelIndex = channelPosition;
                AgreementManager.saveChannel(appContext, channelIndex);
            }
            updateChannelText();
        } else if (requestCode == 2026
                && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            String filename = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    try {
                        // Any failure reading the column leaves filename null, and decoding then
                        // yields no bitmap, so the method returns early.
                        int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        filename = cursor.getString(index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cursor.close();
            }
            Log.d(logTag, "onActivityResult: filename = " + filename);
            Bitmap bmp = BitmapFactory.decodeFile(filename);
            if (bmp == null) {
                return;
            }

            bmp = createRoundedThumbnail(bmp, getResources().getDimension(R.dimen.image_raidus),
                    (int) getResources().getDimension(R.dimen.image_width),
                    (int) getResources().getDimension(R.dimen.image_height));

            // Choosing a file already in another slot shows a toast and discards the pick.
            for (String name : imagePaths) {
                Log.d(logTag, "onActivityResult: name = " + name);
                if (name.equals(filename)) {
                    Toast.makeText(this, R.string.choose_same_image, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // A slot that already holds an image is replaced in place; otherwise the pick is
            // appended, which keeps the lists aligned when slots are filled in order.
            if (imageBitmaps.size() > selectedImageIndex) {
                imageBitmaps.remove(selectedImageIndex);
                imageBitmaps.add(selectedImageIndex, bmp);
                imagePaths.remove(selectedImageIndex);
                imagePaths.add(selectedImageIndex, filename);
            } else {
                imageBitmaps.add(bmp);
                imagePaths.add(selectedImageIndex, filename);
            }

            imageViews.get(selectedImageIndex).setVisibility(View.VISIBLE);
            deleteButtons.get(selectedImageIndex).setVisibility(View.VISIBLE);
            imageViews.get(selectedImageIndex).setImageBitmap(bmp);
            // Revealing the next slot exposes a new empty add target, up to the fifth slot.
            if (selectedImageIndex <= 3) {
                imageViews.get(selectedImageIndex + 1).setVisibility(View.VISIBLE);
            }

            File file = new File(filename);
            if (!isSubmitting) {
                isSubmitting = true;
                ImageUploadListener listener =
                        new ImageUploadListener(MainActivity.this);
                // A random UUID serves as the multipart boundary; the other two arguments are the
                // dash prefix and CRLF line break placed around it in multipart bodies.
                String boundary = UUID.randomUUID().toString();
                // The upload runs on StreamUtils' executor, and the listener receives this
                // activity so results can come back to it.
                StreamUtils.executor.execute(new ImageUploadTask(boundary, file, "--", "\r\n", listener));
                isSubmitting = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After a reset the form counts as empty, so back leaves directly.
        if (isResetting) {
            super.onBackPressed();
            return;
        }
        // Any typed text, chosen module or channel, or attached image counts as unsaved input and
        // triggers the confirmation dialog.
        if (!TextUtils.isEmpty(describeEdit.getText())
                || selectedModule != null
                || channelIndex != -1
                || !TextUtils.isEmpty(orderNumberEdit.getText())
                || !TextUtils.isEmpty(emailEdit.getText())
                || imageBitmaps.size() != 0) {
            // A dialog still open from an earlier back press is dismissed before a new one is
            // built.
            if (exitDialog != null) {
                exitDialog.dismiss();
            }
            exitDialog = new AlertDialog.Builder(appContext).create();
            LayoutInflater inflater = LayoutInflater.from(appContext);
            View view = inflater.inflate(R.layout.exit_feedback_dialog, null);
            view.findViewById(R.id.exit_dialog_layout);
            exitDialog.setView(view);
            exitDialog.show();
            // Shown before its views are configured; UiUtils receives the dialog and its view
            // after show.
            UiUtils.initDialog(appContext, exitDialog, view);
            TextView dialogTitle = view.findViewById(R.id.exit_dialog_title);
            dialogTitle.setText(appContext.getString(R.string.exit_feedback));
            TextView dialogMessage = view.findViewById(R.id.exit_dialog_message);
            dialogMessage.setText(appContext.getString(R.string.exit_feedback_message));
            TextView dialogBtnCancel = view.findViewById(R.id.exit_dialog_btn_cancel);
            // Cancel, confirm and dismiss handling are delegated to listener classes that receive
            // this activity.
            dialogBtnCancel.setOnClickListener(new DismissClickListener(this));
            TextView dialogBtnConfirm = view.findViewById(R.id.exit_dialog_btn_confirm);
            dialogBtnConfirm.setOnClickListener(new ConfirmClickListener(this));
            exitDialog.setOnDismissListener(new DialogDismissListener(this));
            // Hides the keyboard so the dialog is not covered; any failure here is ignored.
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) appContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(describeEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The five slot views map to indices 0 to 4, matching the order of imageViews and
            // deleteButtons.
            case R.id.feedback_choose_pic_1:
                pickImage(0);
                break;
            case R.id.feedback_choose_pic_2:
                pickImage(1);
                break;
            case R.id.feedback_choose_pic_3:
                pickImage(2);
                break;
            case R.id.feedback_choose_pic_4:
                pickImage(3);
                break;
            case R.id.feedback_choose_pic_5:
                pickImage(4);
                break;
            case R.id.feedback_delete_pic_1:
                removeImageByIndex(0);
                break;
            case R.id.feedback_delete_pic_2:
                removeImageByIndex(1);
                break;
            case R.id.feedback_delete_pic_3:
                removeImageByIndex(2);
                break;
            case R.id.feedback_delete_pic_4:
                removeImageByIndex(3);
                break;
            case R.id.feedback_delete_pic_5:
                removeImageByIndex(4);
                break;
            case R.id.module_layout:
            case R.id.module_long_layout: {
                // The chooser opens only after ModuleLoadTask has delivered a non-empty list;
                // moduleIndex picks the top-level module passed in.
                if (moduleList != null && moduleList.size() > 0) {
                    FeedbackModuleUtils.startChooseModuleActivity(this, moduleList.get(moduleIndex),
                            feedbackType);
                }
            }
            break;
            case R.id.problem_long_layout:
            case R.id.problem_layout:
                if (selectedModule != null) {
                    // A problem node reopens the list of its siblings from moduleChildren; app
                    // entries under key "20" go to the app chooser with request code 2020, other
                    // lists to the generic chooser.
                    if (selectedModule.isProblem) {
                        ArrayList<FeedbackModule> appModules =
                                moduleChildren.get(selectedModule.keyParent);
                        if (appModules != null) {
                            if (selectedModule.keyParent.equals("20")) {
                                Intent intent = new Intent(this, ChooseAppActivity.class);
                                intent.putParcelableArrayListExtra("moduleList", appModules);
                                startActivityForResult(intent, 2020);
                            } else {
                                FeedbackModuleUtils.startChooseModuleActivityWithList(this, appModules, feedbackType);
                            }
                        }
                    } else {
                        // A non-problem module offers its own children as the problem list.
                        FeedbackModuleUtils.startChooseModuleActivityWithList(this, selectedModule.children,
                                feedbackType);
                    }
                }
                break;
            case R.id.channel_long_layout:
            case R.id.channel_layout:
                startActivityForResult(new Intent(appContext, ChooseChannelActivity.class),
                        2021);
                break;
            case R.id.feedback_submit_btn:
                // Checks run in order and stop at the first failure with a toast: description,
                // module, problem, channel, email, network.
                if (TextUtils.isEmpty(describeEdit.getText())) {
                    UiUtils.showToast(appContext, getString(R.string.feedback_describe_empty));
                    return;
                }
                // Leading and trailing spaces do not count toward the five-character minimum.
                if (describeEdit.getText().toString().trim().length() < 5) {
                    UiUtils.showToast(appContext, getString(R.string.feedback_describe_none));
                    return;
                }
                // The module row still showing the "not selected" text means no module was chosen.
                if (moduleText.getText().equals(getString(R.string.not_selected))) {
                    UiUtils.showToast(appContext, getString(R.string.module_empty));
                    return;
                }
                // A problem is required only for the default type, outside the hardware module,
                // and when the selected module has children to choose from.
                if (!isHardwareModuleSelected()
                        && isDefaultFeedbackType()
                        && problemText.getText().equals(getString(R.string.not_selected))
                        && selectedModule.children != null) {
                    UiUtils.showToast(appContext, getString(R.string.problem_empty));
                    return;
                }
                if (isDefaultFeedbackType() && channelIndex == -1) {
                    UiUtils.showToast(appContext, getString(R.string.channel_empty));
                    return;
                }
                if (TextUtils.isEmpty(emailEdit.getText())) {
                    UiUtils.showToast(appContext, getString(R.string.email_empty));
                    return;
                }
                String email = emailEdit.getText().toString().trim();
                if (!email.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
                    UiUtils.showToast(appContext, getString(R.string.email_invalid));
                    return;
                }

                ConnectivityManager connectivityManager =
                        (ConnectivityManager) appContext
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                // Submission is refused when there is no active connected network.
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (!(info != null && info.isConnected())) {
                    UiUtils.showToast(appContext, getString(R.string.network_error));
                    return;
                }

                if (submitDialog != null) {
                    submitDialog.dismiss();
                }
                submitDialog = new AlertDialog.Builder(appContext).create();
                // Clearing the window background leaves only the inflated layout visible as the
                // progress dialog.
                submitDialog.getWindow().getDecorView().setBackground(null);
                LayoutInflater inflater = LayoutInflater.from(appContext);
                View view = inflater.inflate(R.layout.submit_feedback_dialog, null);
                View progressImg = view.findViewById(R.id.progressImg);
                // Spins the progress image around its own centre, one turn every 800 ms, repeating
                // until the dialog closes.
                RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setDuration(800);
                progressImg.startAnimation(rotateAnimation);
                submitDialog.setView(view);
                submitDialog.show();

                // While the flag is set a new post is not built, although the progress dialog
                // above is still shown.
                if (!isSubmitting) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("imei", getImeis());
                        obj.put("model", Build.MODEL);
                        obj.put("type",
                                isDefaultFeedbackType() ? appContext
                                        .getString(R.string.type_brand_feedback) : appContext
                                        .getString(R.string.type_other_feedback));
                        obj.put("describeProblem", describeEdit.getText().toString());
                        // The hardware module sends fixed module text and the literal string
                        // "null" for the lower levels; other modules are filled in by
                        // FeedbackModuleUtils from selectedModule.
                        if (isHardwareModuleSelected()) {
                            obj.put("moduleBase", getString(R.string.module_hardware));
                            obj.put("moduleSecond", "null");
                            obj.put("moduleThird", "null");
                            if (isDefaultFeedbackType()) {
                                obj.put("problem", "null");
                            }
                        } else
                            FeedbackModuleUtils.insertModule(obj, selectedModule, isDefaultFeedbackType());
                        // Channel, shop name and order number are sent only for the default type;
                        // channelIndex is valid here because the earlier check requires it for
                        // that type.
                        if (isDefaultFeedbackType()) {
                            obj.put("channel", appContext.getResources().getStringArray(
                                    R.array.channel_ids)[channelIndex]);
                            obj.put("shopName", "null");
                            obj.put("orderNumber", !TextUtils.isEmpty(orderNumberEdit.getText())
                                    ? orderNumberEdit.getText().toString() : "null");

                        }
                        obj.put("email", emailEdit.getText().toString());
                        if (imageUrls.size() > 0) {
                            String url = "";
                            // Joins the addresses with commas and no trailing comma: ["u1", "u2",
                            // "u3"] gives "u1,u2,u3".
                            for (int i = 0; i < imageUrls.size(); i++) {
                                url += imageUrls.get(i);
                                if (imageUrls.size() > 1 && i < (imageUrls.size() - 1)) {
                                    url += ",";
                                }
                                Log.d(logTag, "generatePostString: urlString = " + url);
                            }
                            obj.put("reserved", url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.i(logTag, "postString: " + obj.toString());
                    String postStr = obj.toString();
                    UploadTask task = new UploadTask(MainActivity.this, postStr);
                    // The shared single-thread executor is created lazily and reused, so posts run
                    // one at a time.
                    if (UiUtils.executor == null) {
                        UiUtils.executor = Executors.newSingleThreadExecutor();
                    }
                    UiUtils.executor.submit(task);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Two flags mirror the foreground state: the handler checks isResumed before acting on
        // results, and pickImage checks isPaused.
        isResumed = false;
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        isPaused = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy: ");
        // Clears the stored draft whenever the activity is destroyed.
        resetFeedbackData();
    }

    /**
     * Starts the gallery picker for one slot, or requests permissions instead when they are
     * missing, in which case the user must tap again.
     */
    public final void pickImage(int selectImageIndex) {
        if (isPaused) {
            return;
        }
        if (hasMissingPermissions()) {
            requestRequiredPermissions();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2026);
        // Set after starting the picker; the result is delivered later on the main thread, so the
        // value is in place by then.
        selectedImageIndex = selectImageIndex;
    }

    /**
     * Removes one image and shifts later thumbnails down one slot, then blanks the last filled
     * slot and hides the slot beyond it.
     */
    public final void removeImageByIndex(int index) {
        // Each list is trimmed only when it reaches the index, since the lists can differ in
        // length.
        if (index < imageUrls.size()) {
            imageUrls.remove(index);
        }
        if (index < imagePaths.size()) {
            imagePaths.remove(index);
        }
        if (imageBitmaps.size() > index) {
            // With three images and index 0, slot 0 shows image 1 and slot 1 shows image 2; the
            // size is still 3 here, so slot 3 is hidden and slot 2 becomes an add target.
            for (int i = index; i < imageBitmaps.size() - 1; i++) {
                imageViews.get(i).setVisibility(View.VISIBLE);
                deleteButtons.get(i).setVisibility(View.VISIBLE);
                imageViews.get(i).setImageBitmap(imageBitmaps.get(i + 1));
            }
            // With five images there is no slot beyond the last, so this step is skipped.
            if (imageBitmaps.size() < 5) {
                imageViews.get(imageBitmaps.size()).setVisibility(View.GONE);
                deleteButtons.get(imageBitmaps.size()).setVisibility(View.GONE);
            }
            deleteButtons.get(imageBitmaps.size() - 1).setVisibility(View.GONE);
            imageViews.get(imageBitmaps.size() - 1).setImageResource(R.drawable.ic_add);
            // The bitmap is removed last, because the steps above rely on the size before removal.
            imageBitmaps.remove(index);
        }
        Log.d(logTag, "removeImageByIndex: mImageUrlList = " + imageUrls);
    }

    /**
     * Advances the parser past the rest of the element it currently stands on by reading until the
     * end tag at the starting depth, or the end of the document.
     */
    public static void skipSubtree(MainActivity activity, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        final int outerDepth = parser.getDepth();
        int type;
        do {
            type = parser.next();
        } while (type != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth));
    }

    /**
     * Persists each field as it is edited; for the description it also enforces a 400-unit limit
     * and updates the counter.
     */
    public class FeedbackTextWatcher implements TextWatcher {

        public EditText editText;

        public FeedbackTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(logTag, "tmx onTextChanged: charSequence = " + s);
            // The email field becomes single-line once it has text and returns to multi-line when
            // emptied; the cursor is moved to the end because changing the mode can reset it.
            if (editText == emailEdit) {
                if (s.length() != 0) {
                    if (!emailSingleLine) {
                        emailEdit.setSingleLine(true);
                        emailEdit.setSelection(s.length());
                        emailSingleLine = true;
                    }
                } else {
                    emailSingleLine = false;
                    emailEdit.setSingleLine(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String result = "";
            if (s != null) {
                result = s.toString();
            }
            if (result.length() == 0) {
                result = "";
            }
            if (editText == describeEdit) {

                int count = 0;
                int i;
                // ASCII characters count as one, all others as two; at most 400 in total
                for (i = 0; count <= 400 && i < result.length(); i++) {
                    int value = result.charAt(i);
                    if (value >= 0x0000 && value <= 0x007F) {
                        count += 1;
                    } else {
                        count += 2;
                    }
                }
                if (count > 400) {
                    // Drops that last character: 399 ASCII letters followed by a two-unit
                    // character reach 401 at index 399, i ends at 400, and the text is cut to its
                    // first 399 characters.
                    result = result.substring(0, i - 1);
                    describeEdit.setText(result);
                    describeEdit.setSelection(result.length());
                    count = 400;
                }

                charCountText.setText(" (" + count + "/400)");

                AgreementManager.saveDescribe(appContext, result);
            } else if (editText == orderNumberEdit) {
                AgreementManager.saveOrderNumber(appContext, result);
            } else if (editText == emailEdit) {
                AgreementManager.saveEmail(appContext, result);
            }
        }
    }

    /**
     * Builds the module tree from XML on a background thread and returns the top-level list to
     * onPostExecute on the main thread; while parsing it also fills moduleChildren and may set
     * selectedModule.
     */
    public class ModuleLoadTask extends AsyncTask<Void, Void, ArrayList<FeedbackModule>> {

        @Override
        public ArrayList<FeedbackModule> doInBackground(Void... params) {
            final Context appContext = MainActivity.this.appContext;
            // Key of the module chosen before; whichever matching node is visited last becomes
            // selectedModule, and base modules are checked after their children.
            String feedbackModuleStr =
                    appContext.getSharedPreferences("feedback",
                            Context.MODE_PRIVATE).getString("key_feedback_module", "");
            // Cleared first so a repeated parse does not keep stale child lists.
            moduleChildren.clear();
            ArrayList<FeedbackModule> resultModules = new ArrayList<>();
            XmlResourceParser parser = null;
            try {
                // Tablets use their own module list resource.
                if (UiUtils.isTabletDevice()) {
                    parser = getResources().getXml(R.xml.feedback_modules_list_pad);
                } else {
                    parser = getResources().getXml(R.xml.feedback_modules_list);
                }

                AttributeSet attrs = Xml.asAttributeSet(parser);
                int type;
                // Skips anything before the root element, such as the document start.
                while ((type = parser.next()) != XmlPullParser.START_TAG
                        && type != XmlPullParser.END_DOCUMENT) {
                    // Parse next until start tag is found
                }

                String nodeName = parser.getName();
                // The root element must be "feedback-modules"; anything else aborts parsing.
                if (!"feedback-modules".equals(nodeName)) {
                    throw new RuntimeException("XML document must start with <preference-categories> tag; found"
                            + nodeName + " at " + parser.getPositionDescription());
                }

                final int outerDepth = parser.getDepth();
                // Loops until the root's end tag; each nested loop below stops in the same way at
                // its own element's end tag.
                while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                        && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
                    if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                        continue;
                    }
                    String subNodeName = parser.getName();
                    if ("feedback-base".equals(subNodeName)) {
                        FeedbackModule baseModule = new FeedbackModule(0);
                        ArrayList<FeedbackModule> secondModules = new ArrayList<>();
                        final TypedArray sa =
                                obtainStyledAttributes(attrs, R.styleable.module_style);
                        // Attribute slots of module_style: 0 holds the key as a literal string, 2
                        // the title and 1 the submit value, both read through their string
                        // resource ids.
                        TypedValue tmpValue = sa.peekValue(0);
                        if (tmpValue != null && tmpValue.type == TypedValue.TYPE_STRING) {
                            baseModule.key = tmpValue.string.toString();
                        }
                        tmpValue = sa.peekValue(2);
                        if (tmpValue != null && tmpValue.type == TypedValue.TYPE_STRING) {
                            if (tmpValue.resourceId != 0) {
                                baseModule.title = appContext.getString(tmpValue.resourceId);
                            }
                        }
                        tmpValue = sa.peekValue(1);
                        if (tmpValue != null && tmpValue.type == TypedValue.TYPE_STRING) {
                            if (tmpValue.resourceId != 0) {
                                baseModule.submitValue = appContext.getString(tmpValue.resourceId);
                            }
                        }
                        // TypedArrays are recycled once read, so each level obtains a fresh one.
                        sa.recycle();

                        final int innerDepth = parser.getDepth();
                        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                                && (type != XmlPullParser.END_TAG || parser.getDepth() > innerDepth)) {
                            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                                continue;
                            }
                            subNodeName = parser.getName();
                            if (subNodeName.equals("feedback-second")) {
                                FeedbackModule secondModule = new FeedbackModule(1);
                                secondModule.titleBase = baseModule.title;
                                secondModule.submitValueBase = baseModule.submitValue;

                                ArrayList<FeedbackModule> thirdModules = new ArrayList<>();
                                final TypedArray sa1 =
                                        obtainStyledAttributes(attrs, R.styleable.module_style);
                                tmpValue = sa1.peekValue(0);
                                if (tmpValue != null && tmpValue.type == TypedValue.TYPE_STRING) {
                                    secondModule.key = tmpValue.string.toString();
                                }
                                // module "07" is left out on devices without a fingerprint sensor
                                if (secondModule.key.equals("07") && !hasFingerprint) {
                                    sa1.recycle();
                                    continue;
                                }
                                tmpValue = sa1.peekValue(2);
                                if (tmpValue != null && tmpValue.type == TypedValue.TYPE_STRING) {
                                    if (tmpValue.resourceId != 0) {
                                        secondModule.title = appContext.getString(tmpValue.resourceId);
                                    }
                                }
                                tmpValue = sa1.peekValue(1);
                                if (tmpValue != null && tmpValue.type == TypedValue.TYPE_STRING) {
                                    if (tmpValue.resourceId != 0) {
                                        secondModule.submitValue = appContext.getString(tmpValue.resourceId);
                                    }
                                }
                                sa1.recycle();

                                // Under key "4g" child entries are not treated as problems, so
                                // they get isProblem false and no problem list is offered.
                                boolean isParent = !secondModule.key.equals("4g");
                                // Key "20" is filled at runtime with one entry per launcher
                                // activity whose app is not a system app, each using the app label
                                // as title and submit value.
                                if (isParent && secondModule.key.equals("20")) {
                                    // list the launcher apps that are not system apps
                                    try {
                                        PackageManager pm = getPackageManager();

                                        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                                        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                                        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
                                        for (int i = 0; i < apps.size(); i++) {
                                            ResolveInfo ri = apps.get(i);
                                            String packageName = ri.activityInfo.packageName;
                                            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                                            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                                FeedbackModule appModule = new FeedbackModule(2);
                                                appModule.keyParent = secondModule.key;
                                                appModule.titleBase = baseModule.title;
                                                appModule.submitValueBase = baseModule.submitValue;
                                                appModule.titleSecond = secondModule.title;
                                                appModule.submitValueSecond = secondModule.submitValue;
                                                appModule.key = packageName;
                                                appModule.title = info.loadLabel(pm).toString();
                                                appModule.submitValue = appModule.title;
                                                appModule.isProblem = true;
                                                appModule.pkgName = packageName;
                                                if (appModule.key.equals(feedbackModuleStr)) {
                                                    selectedModule = appModule;
                                                }
                                                thirdModules.add(appModule);
                                            }
                                        }
                                        // Set only after every app was processed; any exception
                                        // leaves it false but keeps the entries already added.
                                        secondModule.isListApp = true;
                                    } catch (Exception e) {
                                    }
                                }

                                final int innerDepth1 = parser.getDepth();
                                while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                                        && (type != XmlPullParser.END_TAG
                                        || parser.getDepth() > innerDepth1)) {
                                    if (type == XmlPullParser.END_TAG
                                            || type == XmlPullParser.TEXT) {
                                        continue;
                                    }
                                    // Only "feedback-third" elements become third-level entries;
                                    // other elements are skipped whole.
                                    if (parser.getName().equals("feedback-third")) {
                                        FeedbackModule thirdModule =
                                                new FeedbackModule(2);
                                        thirdModule.keyParent = secondModule.key;
                                        thirdModule.titleBase = baseModule.title;
                                        thirdModule.submitValueBase = baseModule.submitValue;
                                        thirdModule.titleSecond = secondModule.title;
                                        thirdModule.submitValueSecond = secondModule.submitValue;

                                        final TypedArray sa2 =
                                                obtainStyledAttributes(attrs, R.styleable.module_style);
                                        tmpValue = sa2.peekValue(0);
                                        if (tmpValue != null
                                                && tmpValue.type == TypedValue.TYPE_STRING) {
                                            thirdModule.key = tmpValue.string.toString();
                                        }
                                        tmpValue = sa2.peekValue(2);
                                        if (tmpValue != null
                                                && tmpValue.type == TypedValue.TYPE_STRING) {
                                            if (tmpValue.resourceId != 0) {
                                                thirdModule.title =
                                                        appContext.getString(tmpValue.resourceId);
                                            }
                                        }
                                        tmpValue = sa2.peekValue(1);
                                        if (tmpValue != null
                                                && tmpValue.type == TypedValue.TYPE_STRING) {
                                            if (tmpValue.resourceId != 0) {
                                                thirdModule.submitValue =
                                                        appContext.getString(tmpValue.resourceId);
                                            }
                                        }
                                        sa2.recycle();
                                        // Third-level entries are problems unless their parent is
                                        // the "4g" module.
                                        thirdModule.isProblem = isParent;
                                        if (thirdModule.key.equals(feedbackModuleStr)) {
                                            selectedModule = thirdModule;
                                        }
                                        thirdModules.add(thirdModule);
                                    } else {
                                        skipSubtree(MainActivity.this, parser);
                                    }
                                }
                                // A second-level module without entries keeps no children and is
                                // not listed in moduleChildren.
                                if (thirdModules.size() > 0) {
                                    secondModule.children = thirdModules;
                                    secondModule.isListProblem = isParent;
                                    moduleChildren.put(secondModule.key, thirdModules);
                                }
                                if (secondModule.key.equals(feedbackModuleStr)) {
                                    selectedModule = secondModule;
                                }
                                secondModules.add(secondModule);
                            } else {
                                skipSubtree(MainActivity.this, parser);
                            }
                        }
                        if (secondModules.size() > 0) {
                            baseModule.children = secondModules;
                        }
                        if (baseModule.key.equals(feedbackModuleStr)) {
                            selectedModule = baseModule;
                        }
                        resultModules.add(baseModule);
                    } else {
                        skipSubtree(MainActivity.this, parser);
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException("Error parsing categories", e);
            } finally {
                if (parser != null) {
                    parser.close();
                }
            }

            return resultModules;
        }

        @Override
        public void onPostExecute(ArrayList<FeedbackModule> newModuleList) {
            Log.d(logTag, "onPostExecute: feedbackModule = " + newModuleList);
            moduleList = newModuleList;

            // Refreshes the rows only when the parse found the stored module; moduleList is in
            // place first so the module row can open the chooser.
            if (selectedModule != null) {
                updateModuleView();
            }

            // Runs after the result has been delivered, so it only marks the already finished task
            // as cancelled.
            cancel(true);
        }
    }
}
