/*
 * Called with no arguments when the user declines; declares one method.
 */
package app.statement;

public interface DisagreeCallback {
    void onDisagree();
}
