/*
 * Opens the feedback SQLite database through its helper when constructed, and keeps the writable
 * handle in a public field for callers.
 */
package app.feedback.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {

    public SQLiteDatabase database;

    public static DatabaseManager instance;

    public DatabaseManager(Context context) {
        FeedbackDatabaseHelper helper = new FeedbackDatabaseHelper(context);
        this.database = helper.getWritableDatabase();
    }

}
