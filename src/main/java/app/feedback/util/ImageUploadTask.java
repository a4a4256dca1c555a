/*
 * Uploads one image file to an image server as a single-part multipart/form-data POST and reports
 * the outcome to an UploadListener. run sets the request headers, then writes the part header, the
 * file bytes and the closing delimiter, and finally reads the status code. A 200 answer has a
 * slice of its body cut out and handed to onUploadSuccess, while other codes and read or parse
 * errors call onUploadFailed.
 */
package app.feedback.util;

import android.util.Log;

import app.feedback.upload.UploadListener;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 图片上传线程
 *
 */
public final class ImageUploadTask implements Runnable {
    public final File file;
    public final UploadListener listener;
    /**
     * Must match the boundary in the Content-Type header and must not occur inside the file bytes,
     * since the receiver splits the body at it.
     */
    public final String boundary;

    public ImageUploadTask(String boundary, File file, String twoHyphens, String lineEnd, UploadListener listener) {
        this.boundary = boundary;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        // The server base comes from the image.server system property, falling back to a built-in
        // default, with the upload path appended.
        String filePath = System.getProperty("image.server", "https://images.example") + "/img/upload";
        try {
            int response;
            conn = (HttpURLConnection) new URL(filePath).openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // Headers must be set before getOutputStream, because the connection opens there and
            // later header changes are rejected.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            Log.d(StreamUtils.tag, "doPostFeedbackImage: file = " + file);
            // openConnection does not connect yet, so returning here sends no request and calls
            // neither listener method.
            if (file == null) {
                return;
            }
            DataOutputStream dos = new DataOutputStream(
                    conn.getOutputStream());
            // The part opens with two hyphens and the boundary on its own line; the blank line
            // appended after the part headers separates them from the file bytes.
            StringBuffer sb = new StringBuffer();
            //设置第一个参数 （和对应服务器Key对应，表示第一个参数）
            sb.append("--");
            sb.append(boundary);
            sb.append("\r\n");
            //设置开始参数名 和图片文件名
            sb.append("Content-Disposition: form-data; name=\"uploadfile\"; "
                    + "filename=\"" + file.getName() + "\"" + "\r\n");
            sb.append("Content-Type: application/octet-stream; charset=UTF-8" + "\r\n");
            sb.append("\r\n");
            // getBytes uses the platform default charset, so a non-ASCII file name is encoded with
            // it.
            dos.write(sb.toString().getBytes());
            FileInputStream fis = new FileInputStream(file); //输入，读取文件里数据
            int bytes = 0;
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1; a 2500-byte file goes out as 1024,
            // 1024 and 452 bytes.
            while ((bytes = fis.read(buffer)) != -1) {
                dos.write(buffer, 0, bytes); //把字节数组中的数据写入到输出流中
            }
            fis.close();
            //每个参数结束时都要换行
            dos.write("\r\n".getBytes());

            //最后一个参数
            String end_data = "--" + boundary + "--\r\n";
            // The boundary followed by two hyphens closes the multipart body.
            dos.write(end_data.getBytes());
            dos.flush();
            dos.close();
            //读取服务器返回数据
            response = conn.getResponseCode();
            Log.e(StreamUtils.tag, "response code:" + response);
            // Only 200 counts as success; any other code, such as 201, is reported as a failure.
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();

                String line = StreamUtils.readInputStreamToString(is);
                line = line.substring(line.indexOf("data") + 7, line.indexOf("message") - 3);
                conn.disconnect();
                if (listener != null) {
                    listener.onUploadSuccess(line);
                }
            } else {
                conn.disconnect();
                if (listener != null) {
                    listener.onUploadFailed();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException | StringIndexOutOfBoundsException e) {
            // A failed read, or an answer without the "data" and "message" keys.
            e.printStackTrace();
            // conn is still null when openConnection itself threw, so it is checked before
            // disconnecting.
            if (conn != null) {
                conn.disconnect();
            }
            if (listener != null) {
                listener.onUploadFailed();
            }
        }
    }
}
