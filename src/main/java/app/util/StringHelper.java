/*
 * Small static string helpers: a linear rescale, and concatenations and builders that rely on each
 * object's toString.
 */
package app.util;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

public class StringHelper {

    public static float mapRange(float x, float min, float scale, float offset) {
        // Example: mapRange(5, 2, 10, 1) = (5 − 2) × 10 + 1 = 31.
        return (x - min) * scale + offset;
    }

    public static String appendViewState(RecyclerView view, StringBuilder sb) {
        // The view's toString is appended to the caller's builder, which keeps the text, and the
        // builder's whole content is returned.
        sb.append(view);
        return sb.toString();
    }

    public static String concatWithFragment(String prefix, Fragment fragment, String suffix) {
        // A null fragment or string becomes "null" through string concatenation.
        return prefix + fragment + suffix;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static StringBuilder newBuilder(String initial) {
        return new StringBuilder().append(initial);
    }

    public static StringBuilder newBuilder(String initial, String sep1, String sep2) {
        return new StringBuilder().append(initial).append(sep1).append(sep2);
    }

    public static void logFragment(StringBuilder sb, Fragment fragment, String tag) {
        sb.append(fragment);
        // Appends the fragment and logs the builder's whole content at debug level under tag. The
        // builder keeps the appended text.
        Log.d(tag, sb.toString());
    }
}
