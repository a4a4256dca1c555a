/*
 * Asks a server whether newer privacy-policy and user-agreement pages exist, and downloads them
 * when it gets an answer. It posts the locally stored agreement version as JSON and reads the JSON
 * reply. Only when AgreementManager.saveHtml stores both pages does it record the new version, so
 * after a partial failure the next run sends the old version again. AgreementManager.fetching is
 * raised at the start of run and lowered at the end, after the catch, so it is reset on success
 * and on any exception.
 */
package app.statement;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class AgreementFetchTask implements Runnable {

    public final Context context;

    public AgreementFetchTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // 请求协议版本号
            AgreementManager.fetching = true;
            SharedPreferences pref = context.getSharedPreferences("statement", Context.MODE_PRIVATE);
            // When no version has been stored yet, this default is sent instead.
            int version = pref.getInt("agreementVer", 2022051801);
            Log.d("Lark", "statement ver:" + version);

            JSONObject request = new JSONObject();
            request.put("agreementVersion", version);
            String json = request.toString();
            // The agreement.server system property can override the base address. The fixed path
            // is appended to it in either case.
            URL url = new URL(System.getProperty("agreement.server", "https://agreement.vendor.example")
                    + "/update/agreement");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("accept", "application/json");

            OutputStream os = conn.getOutputStream();
            os.write(json.getBytes());
            os.flush();
            os.close();
            Log.d(AgreementManager.TAG, "html request json:" + json);
            // getResponseCode completes the exchange. Any status other than 200 skips the reply
            // and leaves the stored version unchanged.
            int statusCode = conn.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                String res;
                int len;
                try {
                    while ((len = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    is.close();
                    baos.close();
                    res = new String(baos.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed read leaves res as "error". That text is not JSON, so the next line
                    // throws and the outer catch ends the run without saving anything.
                    res = "error";
                }
                JSONObject reply = new JSONObject(res);
                conn.disconnect();
                Log.d(AgreementManager.TAG, "html request response:" + res);
                // Only a reply whose code field reads "200" is used. Its data object supplies the
                // user-agreement URL (consentUrl), the privacy URL (url) and the new version
                // number.
                if ("200".equals(reply.getString("code"))) {
                    reply = reply.getJSONObject("data");
                    String userAgreementUrl = reply.getString("consentUrl");
                    String privacyUrl = reply.getString("url");
                    int newVersion = reply.getInt("version");
                    // The privacy page is saved first. Because && short-circuits, a failure there
                    // skips the user-agreement download and the version update.
                    if (AgreementManager.saveHtml(context, privacyUrl, false)
                            && AgreementManager.saveHtml(context, userAgreementUrl, true)
                    ) {
                        AgreementManager.saveAgreementVersion(context, newVersion);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AgreementManager.fetching = false;
    }
}
