package app.metricdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite metric store. Full auto-vacuum gives freed pages back to the file system, so the file
 * shrinks as rows are deleted and the size cap can be measured on the file.
 */
public final class MetricDbHelper extends SQLiteOpenHelper {
    public MetricDbHelper(Context context) {
        super(context, "metric_data.db", null, 1);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.execSQL("PRAGMA auto_vacuum = FULL");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE metric_data (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, content BLOB,"
                + " createTime INTEGER, lastSendTime INTEGER DEFAULT 0, sendCount INTEGER DEFAULT 0, isSuccess INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
