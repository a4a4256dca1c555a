package app.feedback.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StreamUtils {
    public static final String tag = "zdflog_" + StreamUtils.class.getSimpleName();

    /**
     * One worker thread, so tasks run one at a time in submit order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 输入流转字符串
     */
    public static String readInputStreamToString(InputStream is) throws IOException {
        // Reads to end of stream and closes it, decoding with the default charset. A read error
        // closes the stream and goes on to the caller.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            is.close();
            baos.close();
            byte[] result = baos.toByteArray();
            return new String(result);
        } catch (IOException e) {
            Log.e(tag, "readInputStreamToString error. message: " + e.getMessage());
            is.close();
            throw e;
        }
    }



}
