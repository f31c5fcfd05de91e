/*
 * Runs the two periodic jobs of a MetricReporter, picked by mode. Mode 0 runs every second: it
 * serializes the reporter's pending metrics into database records with fresh UUIDs and saves them
 * through storage. Any other mode prunes the metric_data table by age, send count and file size,
 * reads up to 400 stored rows, and, if a network is up, sends them as one "reportDetailV2"
 * request, then marks them sent or failed. That mode reposts itself with a delay that grows with
 * consecutive failures, and each database phase holds the storage object's lock.
 */
package app.metrics;

import app.storage.LogConfig;

import config.ConfigBuilder;

import wire.TaggedAdapter;

import app.request.RequestBuilder;

import kotlin.jvm.internal.Intrinsics;

import report.ReporterConfig;

import app.metricdb.MetricDbHelper;

import app.metricdb.MetricRecord;

import app.metrics2.MetricReport;

import app.util.Handlers;

import app.store.PreferenceStore;

import app.rpc.RequestParams;

import app.network.NetworkSettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public final class MetricUploader implements Runnable {
    /**
     * 0 selects the save job; every other value selects the prune-and-send job.
     */
    public final int mode;
    public final MetricReporter reporter;

    public final void run() {
        switch (this.mode) {
            case 0:
                synchronized (this) {
                    if (this.reporter.pending.size() > 0) {
                        ArrayList arrayList = new ArrayList();
                        MetricReporter metricReporter = this.reporter;
                        // inFlight receives a copy of everything pending, while the built rows go
                        // to uploaded below.
                        metricReporter.inFlight.addAll(metricReporter.pending);
                        Iterator it = this.reporter.pending.iterator();
                        while (it.hasNext()) {
                            app.metrics2.MetricRecord detail = (app.metrics2.MetricRecord) it.next();
                            MetricRecord dbRecord = new MetricRecord();
                            // The metric writes itself into this buffer, and the resulting bytes
                            // are what gets stored and later decoded for sending.
                            output.LogConfig cfg = new output.LogConfig((byte) 0, 18);
                            detail.writeTo(cfg);
                            dbRecord.content = cfg.toByteArray();
                            dbRecord.uuid = UUID.randomUUID().toString();
                            dbRecord.createTime = System.currentTimeMillis();
                            arrayList.add(dbRecord);
                        }
                        this.reporter.uploaded.addAll(arrayList);
                        // The taken metrics leave pending only after every record is built; one
                        // added meanwhile stays for the next pass. The whole list is then saved in
                        // one call.
                        this.reporter.pending.subList(0, arrayList.size()).clear();
                        this.reporter.storage.saveRecords(arrayList);
                    }
                }
                // Reposted whether or not anything was pending, so the save job keeps polling
                // every second.
                Handlers.postDelayed(this.reporter.uploadTask, 1000L);
                return;
            default:
                LogConfig cfg = this.reporter.storage;
                synchronized (cfg) {
                    // Drop records older than 15 days (or the last successful send) and records sent too often
                    long expireTime = Math.max(System.currentTimeMillis() - 1296000000L,
                            PreferenceStore.instance.getInstance((Context) cfg.context).preferences.getLong("SP_KEY_LAST_SEND_SUCCESS_TIME", 0L));
                    // If the last successful send was an hour ago, that time is later than the
                    // 15-day cutoff, so every row created before it is deleted; a row with
                    // sendCount 3 goes regardless of age.
                    try {
                        SQLiteDatabase db = ((MetricDbHelper) cfg.dbHelper).getWritableDatabase();
                        db.beginTransaction();
                        db.execSQL("DELETE FROM metric_data WHERE createTime<? OR sendCount>=?", new Object[]{expireTime, 3});
                        db.setTransactionSuccessful();
                        db.endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LogConfig cfg3 = this.reporter.storage;
                synchronized (cfg3) {
                    System.currentTimeMillis();
                    try {
                        // An empty path or a missing file skips trimming.
                        String dbPath = ((MetricDbHelper) cfg3.dbHelper).getWritableDatabase().getPath();
                        if (!TextUtils.isEmpty(dbPath)) {
                            File dbFile = new File(dbPath);
                            if (dbFile.exists()) {
                                long dbSize = dbFile.length();
                                SQLiteDatabase db2 = ((MetricDbHelper) cfg3.dbHelper).getWritableDatabase();
                                // Trim the oldest rows while the database file exceeds 15 MB.
                                // Each delete commits alone, so the file shrinks between passes.
                                while (dbSize > 15728640L) {
                                    // Each pass removes the 400 rows with the lowest id, so the
                                    // oldest inserts go first, then the loop rereads the file
                                    // length.
                                    db2.execSQL("DELETE FROM metric_data WHERE rowid IN (SELECT rowid FROM metric_data ORDER BY id LIMIT 400)");
                                    dbSize = dbFile.length();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LogConfig cfg4 = this.reporter.storage;
                int MAX_BATCH_SIZE = MetricReporter.BATCH_SIZE;
                long initTime = MetricReporter.initTime;
                ArrayList arrayList2 = new ArrayList();
                synchronized (cfg4) {
                    System.currentTimeMillis();
                    Cursor cursor = null;
                    try {
                        SQLiteDatabase db3 = ((MetricDbHelper) cfg4.dbHelper).getWritableDatabase();
                        long j = PreferenceStore.instance.getInstance((Context) cfg4.context).preferences.getLong("SP_KEY_LAST_SEND_SUCCESS_TIME", 0L);
                        // Picks rows created after the last successful send and no later than
                        // initTime, oldest id first, at most BATCH_SIZE (400); rows saved after
                        // the class loaded are left out.
                        cursor = db3.rawQuery("SELECT id,uuid,content , createTime, lastSendTime , sendCount , isSuccess FROM metric_data  WHERE  createTime <=? AND createTime >? ORDER BY id  limit ?", new String[]{String.valueOf(initTime), String.valueOf(j), String.valueOf(MAX_BATCH_SIZE)});
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                MetricRecord metricRecord2 = new MetricRecord();
                                // Columns id, lastSendTime and isSuccess are read but not kept on
                                // the record.
                                cursor.getLong(0);
                                metricRecord2.uuid = cursor.getString(1);
                                metricRecord2.content = cursor.getBlob(2);
                                metricRecord2.createTime = cursor.getLong(3);
                                cursor.getLong(4);
                                metricRecord2.sendCount = cursor.getInt(5);
                                cursor.getInt(6);
                                arrayList2.add(metricRecord2);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The cursor is closed even if the query or a read throws; an exception
                        // leaves whatever rows were already collected.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // With no rows, or 15 or more failures in a row, nothing below runs and this job
                // is not reposted from here.
                if (arrayList2.size() > 0 && this.reporter.failureCount < 15) {
                    Context context = this.reporter.context;
                    boolean isNetworkAvailable = true;
                    try {
                        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
                        // The network counts as up when connected, or when available and
                        // connecting; a missing NetworkInfo or any exception from the lookup
                        // counts as down.
                        if (networkInfo == null || (!networkInfo.isConnected() && (!networkInfo.isAvailable() || !networkInfo.isConnectedOrConnecting()))) {
                            isNetworkAvailable = false;
                        }
                    } catch (Exception e2) {
                        isNetworkAvailable = false;
                    }
                    if (isNetworkAvailable) {
                        MetricReporter metricReporter2 = this.reporter;
                        metricReporter2.getClass();
                        System.currentTimeMillis();
                        Iterator it2 = arrayList2.iterator();
                        if (arrayList2.size() > 0) {
                            ArrayList arrayList3 = new ArrayList();
                            // Slots line up with the read rows; a row skipped for sendCount 3 or
                            // more leaves a null UUID at its index and adds no metric.
                            Object[] uuidArr = new Object[arrayList2.size()];
                            for (int i = 0; i < arrayList2.size(); i++) {
                                MetricRecord futureRecord = (MetricRecord) it2.next();
                                if (futureRecord != null && futureRecord.sendCount < 3) {
                                    TaggedAdapter adapter = new TaggedAdapter();
                                    adapter.payload = ByteBuffer.wrap(futureRecord.content);
                                    app.metrics2.MetricRecord decodedRecord = new app.metrics2.MetricRecord();
                                    // Decodes the stored bytes back into the metric written by the
                                    // save job.
                                    decodedRecord.readFrom(adapter);
                                    arrayList3.add(decodedRecord);
                                    uuidArr[i] = futureRecord.uuid;
                                }
                            }
                            MetricReport request = new MetricReport();
                            request.vMetricDetail = arrayList3;
                            Intrinsics.checkNotNull(arrayList3, "2");
                            ReporterConfig config = metricReporter2.config;
                            Object provider = config.config;
                            request.tId = ConfigBuilder.build();
                            request.sAppId = config.appId;
                            arrayList3.size();
                            RequestBuilder builder = new RequestBuilder(2);
                            RequestParams sendWrapper = (RequestParams) builder.header;
                            sendWrapper.service = "metric";
                            sendWrapper.method = "reportDetailV2";
                            builder.setBody(request);
                            // The serialized request goes to the config's server URL; a null reply
                            // is the only failure signal checked.
                            byte[] res = NetworkSettings.send(config.serverUrl, builder.toByteArray(), metricReporter2.settings);
                            LogConfig storage = metricReporter2.storage;
                            if (res != null) {
                                // On success the UUIDs are marked, the current time is stored as
                                // the last success time and failureCount returns to 0; that time
                                // becomes the lower bound for the next read and, within 15 days,
                                // the age cutoff for the next prune.
                                storage.markSucceeded(uuidArr);
                                PreferenceStore sp = PreferenceStore.instance.getInstance((Context) config.context);
                                long time = System.currentTimeMillis();
                                SharedPreferences.Editor edit = sp.preferences.edit();
                                Intrinsics.checkNotNullExpressionValue(edit, "mPref.edit()");
                                edit.putLong("SP_KEY_LAST_SEND_SUCCESS_TIME", time);
                                edit.apply();
                                this.reporter.failureCount = 0;
                            } else {
                                // markFailed takes the same UUID array; failureCount grows by one
                                // and lengthens the next delay.
                                storage.markFailed(uuidArr);
                                this.reporter.failureCount++;
                            }
                        } else {
                            this.reporter.failureCount++;
                        }
                        MetricReporter metricReporter3 = this.reporter;
                        // The delay is intervalMillis times (failureCount + 1): with the 20000 ms
                        // default and two failures that is 60000 ms, and after a success it is
                        // 20000 ms.
                        Handlers.postDelayed(metricReporter3.cleanupTask, metricReporter3.intervalMillis * (metricReporter3.failureCount + 1));
                    } else {
                        // An unavailable network also counts as a failure, so retries back off the
                        // same way until the count reaches 15.
                        this.reporter.failureCount++;
                        MetricReporter metricReporter4 = this.reporter;
                        Handlers.postDelayed(metricReporter4.cleanupTask, metricReporter4.intervalMillis * (metricReporter4.failureCount + 1));
                    }
                }
                return;
        }
    }

    /**
     * mode picks the job; the reporter supplies the lists, storage, config and interval used by
     * both.
     */
    public MetricUploader(MetricReporter reporter, int i) {
        this.mode = i;
        this.reporter = reporter;
    }
}
