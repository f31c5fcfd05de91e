package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.metricdb.MetricDbHelper;
import app.metricdb.MetricRecord;

import java.util.List;

/**
 * The metric store shared by the process: saves flushed records and marks the outcome of each
 * send. Callers lock on it around their own queries.
 */
public final class LogConfig {
    public static LogConfig instance;
    public final Context context;
    public final MetricDbHelper dbHelper;

    public LogConfig(Context context) {
        this.context = context;
        this.dbHelper = new MetricDbHelper(context);
    }

    public synchronized void saveRecords(List<MetricRecord> records) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (MetricRecord record : records) {
                db.execSQL("INSERT INTO metric_data (uuid, content, createTime) VALUES (?, ?, ?)",
                        new Object[]{record.uuid, record.content, record.createTime});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Counts a send of the rows with these uuids (null entries are skipped). */
    private synchronized void markSent(Object[] uuids, int success) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long now = System.currentTimeMillis();
        db.beginTransaction();
        try {
            for (Object uuid : uuids) {
                if (uuid != null) {
                    db.execSQL("UPDATE metric_data SET sendCount = sendCount + 1, lastSendTime = ?, isSuccess = ? WHERE uuid = ?",
                            new Object[]{now, success, uuid});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void markSucceeded(Object[] uuids) {
        markSent(uuids, 1);
    }

    public void markFailed(Object[] uuids) {
        markSent(uuids, 0);
    }
}
