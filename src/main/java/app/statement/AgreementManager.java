/*
 * Static helpers shared by the statement and feedback code. It holds preference accessors, the
 * dialog and fetch flag used by the listeners and fetch task, a single-thread executor, and
 * saveHtml, which downloads an agreement page into the app's files directory. Preferences are
 * split across two files. "statement" holds the agreement version, app version and other statement
 * flags; "feedback" holds the type, channel and draft text of a feedback form. saveHtml writes
 * over an existing page through a temporary file and replaces the old copy only after the download
 * finishes. If the download fails partway, the previous page stays in place.
 */
package app.statement;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.jalnenor.userfeedback.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class AgreementManager {
    /**
     * Log tag also used by AgreementFetchTask and LoggingTrustManager.
     */
    public static final String TAG = "h";

    /**
     * Backed by one worker thread, so submitted tasks run one after another in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Set true at the start of AgreementFetchTask.run and false at its end.
     */
    public static boolean fetching = false;

    /**
     * The statement dialog that LauncherActivity shows until the user agrees.
     */
    public static AlertDialog statementDialog;

    /**
     * apply() writes asynchronously. The value stored here is what the next fetch sends as the
     * current version.
     */
    public static void saveAgreementVersion(Context context, int version) {
        context.getSharedPreferences("statement", Context.MODE_PRIVATE).edit()
                .putInt("agreementVer", version).apply();
    }

    /**
     * The app version that MyApplication stores at start.
     */
    public static String getAppVersion(Context context) {
        // Returns an empty string when no app version has been stored.
        return context.getSharedPreferences("statement", Context.MODE_PRIVATE).getString("appVer", "");
    }

    public static boolean isTablet(Context context) {
        // Read from a boolean resource, so the answer follows whichever resource qualifiers match
        // the device configuration.
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * 0 feedback, 1 suggestion.
     */
    public static int getFeedbackType(Context context) {
        // Returns 0 when no type has been saved.
        return context.getSharedPreferences("feedback", Context.MODE_PRIVATE).getInt("key_feedback_type", 0);
    }

    public static void saveFeedbackType(Context context, int type) {
        context.getSharedPreferences("feedback", Context.MODE_PRIVATE).edit()
                .putInt("key_feedback_type", type).apply();
    }

    public static void saveDescribe(Context context, String describe) {
        saveDraftValue(context, "key_feedback_describe", describe);
    }

    public static void saveModule(Context context, String moduleKey) {
        saveDraftValue(context, "key_feedback_module", moduleKey);
    }

    public static void saveOrderNumber(Context context, String orderNumber) {
        saveDraftValue(context, "key_feedback_order_number", orderNumber);
    }

    public static void saveEmail(Context context, String email) {
        saveDraftValue(context, "key_feedback_email", email);
    }

    /**
     * -1 means no channel and removes the key.
     */
    public static void saveChannel(Context context, int channel) {
        // Passing -1 removes the stored channel, and any other value overwrites it.
        SharedPreferences.Editor editor = context.getSharedPreferences("feedback", Context.MODE_PRIVATE).edit();
        if (channel == -1) {
            editor.remove("key_feedback_channel").apply();
        } else {
            editor.putInt("key_feedback_channel", channel).apply();
        }
    }

    /**
     * An empty value removes the key.
     */
    public static void saveDraftValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("feedback", Context.MODE_PRIVATE).edit();
        // TextUtils.isEmpty treats null and "" alike, so both clear the draft field instead of
        // storing an empty value.
        if (TextUtils.isEmpty(value)) {
            editor.remove(key).apply();
        } else {
            editor.putString(key, value).apply();
        }
    }

    /**
     * The JSON object of one tracking event, started with its package name.
     */
    public static JSONObject createEventJson(Application application, String packageName) {
        // Callers add their own event fields to the returned object. A JSONException from this put
        // is only printed.
        JSONObject json = new JSONObject();
        try {
            json.put("packageName", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Downloads url and stores it as user_agreement.html or privacy.html in the files directory.
     * Returns true only after a 200 response has been fully written; any other status or any
     * exception returns false.
     */
    public static boolean saveHtml(Context context, String url, boolean isUserAgreement) {
        try {
            TrustManager[] trustManagers = new TrustManager[1];
            LoggingTrustManager tm = new LoggingTrustManager();
            trustManagers[0] = tm;
            try {

                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustManagers, new SecureRandom());
                // This sets the process-wide default HTTPS socket factory, so every later
                // HttpsURLConnection uses LoggingTrustManager, not only this one. If setup throws,
                // the error is printed and the download goes ahead with the earlier default.
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
            }

            URL myurl = new URL(url);
            Log.d("Lark", "saveToLocalHtml isUser:" + isUserAgreement + " path:" + url);
            HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("accept", "application/json");
            //Get Response
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();

                // Example: privacy.html already exists, so the page is written to privacy1.html.
                // Then privacy.html is deleted and privacy1.html is renamed to privacy.html. On
                // the first download the page is written straight to privacy.html.
                File htmlFile = new File(context.getFilesDir(), "privacy.html");
                if (isUserAgreement) {
                    htmlFile = new File(context.getFilesDir(), "user_agreement.html");
                }

                //若协议文件已存在，则先写入临时文件
                if (htmlFile.exists()) {
                    if (isUserAgreement) {
                        htmlFile = new File(context.getFilesDir(), "user_agreement1.html");
                    } else {
                        htmlFile = new File(context.getFilesDir(), "privacy1.html");
                    }
                }
                Log.d("Lark", "htmlFile:" + htmlFile.getName());

                // createNewFile does nothing if a leftover temporary file exists. FileOutputStream
                // truncates that file anyway, so it is fully rewritten.
                htmlFile.createNewFile();
                //创建输出流
                FileOutputStream fos = new FileOutputStream(htmlFile);
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                is.close();
                fos.close();

                //删除原协议文件
                if (isUserAgreement) {
                    // The temporary name marks the replace-existing case. A first download was
                    // written under the final name and needs no rename.
                    if (htmlFile.getName().contains("user_agreement1.html")) {
                        File oldHtmlFile = new File(context.getFilesDir(), "user_agreement.html");
                        oldHtmlFile.delete();
                        htmlFile.renameTo(oldHtmlFile);
                    }
                } else {
                    if (htmlFile.getName().contains("privacy1.html")) {
                        File oldHtmlFile = new File(context.getFilesDir(), "privacy.html");
                        oldHtmlFile.delete();
                        htmlFile.renameTo(oldHtmlFile);
                    }
                }
                return true;

            } else {
                Log.d("Lark", "code:" + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
