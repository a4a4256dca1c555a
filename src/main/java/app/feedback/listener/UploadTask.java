/*
 * Posts a JSON payload to the feedback server and reports the result to the main activity's
 * handler: message 1990 carries the response body on success, and 1990's counterpart 1991 signals
 * any failure. The activity's feedback type chooses the endpoint, and its submitting flag brackets
 * the whole request. Because the request does blocking network I/O, run must be called off the
 * main thread.
 */
package app.feedback.listener;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.feedback.util.StreamUtils;

import com.jalnenor.userfeedback.activities.MainActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadTask implements Runnable {

    public final MainActivity activity;
    public final String payload;

    public UploadTask(MainActivity activity, String payload) {
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Set before any work and cleared after both the success and the exception paths, so the
        // activity can tell that a request is in flight.
        activity.isSubmitting = true;
        boolean isFeedback = activity.isDefaultFeedbackType();
        String data = payload;
        Handler handler = activity.handler;
        String tag = StreamUtils.tag;
        try {
            // The system property feedback.server overrides the base address; when the property is
            // unset, the built-in default is used.
            String server = System.getProperty("feedback.server", "https://feedback-server.example");
            String url = isFeedback ? server + "/save/feedback" : server + "/save/advise";
            URL postUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) postUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("accept", "application/json");
            // A null or empty payload sends a POST with no body and no Content-Length header.
            if (!TextUtils.isEmpty(data)) {
                conn.setRequestProperty("Content-Length", String.valueOf(data.getBytes().length));
                OutputStream outStream = conn.getOutputStream();
                outStream.write(data.getBytes());
                outStream.flush();
                outStream.close();
            }
            int responseCode = conn.getResponseCode();
            // 1990 reports a successful post, 1991 a failed one
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream responseStream = conn.getInputStream();
                String responseString = StreamUtils.readInputStreamToString(responseStream);
                conn.disconnect();
                Log.d(tag, "doPostFeedback responseString: " + responseString);
                // A 200 response still counts as a failure when its body contains the text
                // errorCode anywhere, for example an error object with any code value.
                if (!responseString.contains("errorCode")) {
                    handler.obtainMessage(1990, responseString).sendToTarget();
                } else if (responseString.contains("errorCode")) {
                    handler.obtainMessage(1991).sendToTarget();
                }
            } else {
                conn.disconnect();
                Log.e(tag, "doPostFeedback error. code: " + responseCode);
                handler.obtainMessage(1991).sendToTarget();
            }
        } catch (Exception e) {
            // Malformed URLs, connection failures and read errors all end here and are reported as
            // 1991.
            Log.e(tag, "doPostFeedback error. message: " + e.getMessage());
            handler.obtainMessage(1991).sendToTarget();
        }
        activity.isSubmitting = false;
    }
}
