/*
 * Called with a Context when the user agrees; declares one method.
 */
package app.statement;

import android.content.Context;

public interface AgreeCallback {
    void onAgree(Context context);
}
