/*
 * Declares a helper that is built from a context and a frame layout container.
 */
package app.feedback.layout;

import android.content.Context;
import android.widget.FrameLayout;

public class FrameLayoutHelper {

    public FrameLayoutHelper(Context context, FrameLayout container) {

    }
}
