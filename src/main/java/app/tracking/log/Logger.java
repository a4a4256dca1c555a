/*
 * Writes a message to the info log in pieces of at most 4000 bytes, cutting at a newline where one
 * is found within a piece.
 */
package app.tracking.log;

import android.util.Log;

public class Logger {

    public static void logChunked(String tag, String log) {
        try {
            if (log != null) {
                int len = 4000;
                byte[] buf = log.getBytes();
                int logLen = buf.length;
                // Messages of up to 4000 bytes go out in a single call.
                if (logLen <= len) {
                    Log.i(tag, log, null);
                } else {
                    int offset = 0;
                    // Example: 9,000 bytes with no newline are logged as bytes 0–4000, then
                    // 4000–8000. The loop stops once offset 8000 is no longer below 5000, and the
                    // tail 8000–9000 is logged below.
                    while (offset < logLen - len) {
                        int bufEnd = Math.min(offset + len, buf.length - 1);
                        int k = bufEnd;
                        // Scans back from the piece's end for a newline. If one is found, the
                        // piece ends just before it.
                        while (k > bufEnd - len) {
                            if (buf[k] == '\n') {
                                bufEnd = k;
                                break;
                            }
                            k--;
                        }
                        Log.i(tag, new String(buf, offset, bufEnd - offset), null);
                        // skip the newline when the chunk was cut at one
                        offset = bufEnd - offset < len ? bufEnd + 1 : bufEnd;
                    }

                    if (logLen > offset) {
                        Log.i(tag, new String(buf, offset, logLen - offset), null);
                    }
                }
            } else {
                Log.i(tag, null, null);
            }
        } catch (Exception ex) {
            // Any exception is logged under its own tag instead of being thrown.
            Log.e("BiSDK.Exception", "", ex);
        }
    }
}
