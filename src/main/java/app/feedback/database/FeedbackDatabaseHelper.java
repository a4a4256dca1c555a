/*
 * Names the feedback database file. On first creation it builds a history table of auto-numbered
 * rows, each holding a title and a time.
 */
package app.feedback.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FeedbackDatabaseHelper extends SQLiteOpenHelper {

    public FeedbackDatabaseHelper(Context context) {
        // Uses version 1 and the default cursor factory; raising the version sends existing
        // databases to the upgrade hook, which leaves the schema as is.
        super(context, "feedback.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists history(_id integer primary key autoincrement," +
                "title text,time interger);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
