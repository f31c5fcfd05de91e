/*
 * Covers the metrics reporter end to end: struct encoding on the tagged wire format and in
 * Parcels, pruning and capping of the metric_data table, and the back-off of failed uploads. setUp
 * clears the LogConfig and PreferenceStore singletons so that each test opens its own storage, and
 * starts a MonitorServer on a free port. saveRow() inserts rows through LogConfig, and
 * db()/count() query the same table. Time is advanced with idle(), which moves the main handler's
 * looper clock.
 */
package app.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import app.metricdb.MetricRecord;
import app.metrics2.MetricReport;
import app.metrics2.NameValuePair;
import app.metrics2.NamedDoubleValue;
import app.storage.LogConfig;
import app.store.PreferenceStore;
import app.util.Handlers;
import config.ConfigBuilder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import monitorserver.MonitorServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import report.ReporterConfig;
import wire.TaggedAdapter;

@RunWith(RobolectricTestRunner.class)
public class MetricsTest {
    private MonitorServer server;

    @Before
    public void setUp() throws Exception {
        // The singletons would otherwise carry a database and preferences over from an earlier
        // test.
        LogConfig.instance = null;
        PreferenceStore.instance = null;
        server = new MonitorServer(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ReporterConfig config(String url) {
        ReporterConfig config = new ReporterConfig(0);
        config.context = RuntimeEnvironment.getApplication();
        config.appId = "host.app";
        config.serverUrl = url;
        config.config = new ConfigBuilder();
        config.enabled = true;
        return config;
    }

    private static void idle(long millis) {
        // Moves the looper's clock forward by millis and runs every task that falls due.
        shadowOf(Handlers.mainHandler.getHandler().getLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static SQLiteDatabase db() {
        return LogConfig.instance.dbHelper.getWritableDatabase();
    }

    private static long count() {
        try (Cursor c = db().rawQuery("SELECT count(*) FROM metric_data", null)) {
            c.moveToNext();
            return c.getLong(0);
        }
    }

    /**
     * A size of 0 stores a real encoded event; any other size stores a zero-filled blob of that
     * many bytes, used where only row count and size matter.
     */
    private static void saveRow(long createTime, int size) {
        output.LogConfig writer = new output.LogConfig((byte) 0, 16);
        event("e").writeTo(writer);
        MetricRecord row = new MetricRecord();
        // nanoTime gives each row its own uuid even when rows are saved back to back.
        row.uuid = "u" + System.nanoTime();
        row.content = size == 0 ? writer.toByteArray() : new byte[size];
        row.createTime = createTime;
        LogConfig.instance.saveRecords(new ArrayList<>(Collections.singletonList(row)));
    }

    private static app.metrics2.MetricRecord event(String id) {
        app.metrics2.MetricRecord record = new app.metrics2.MetricRecord();
        record.sMetricName = "hybooster.monitor_report";
        record.iTS = 1700000000123L;
        record.vDimension.add(new NameValuePair("event_id", id));
        record.vDimension.add(new NameValuePair("node_name", "hk"));
        NamedDoubleValue value = new NamedDoubleValue(0);
        value.sName = "rtt";
        value.fValue = 42.5;
        record.vFiled.add(value);
        return record;
    }

    @Test
    public void structsSurviveTheWireAndParcels() {
        MetricReport report = new MetricReport();
        report.tId = ConfigBuilder.build();
        // A 300-character id, a negative timestamp, a null vExLog and an extra value push the
        // encoder past its simplest cases.
        app.metrics2.MetricRecord record = event("x".repeat(300));
        record.iTS = -5_000_000_000L;
        record.vExLog = null;
        record.vFiled.add(new NamedDoubleValue(1));
        report.vMetricDetail = new ArrayList<>(Arrays.asList(record, event("b")));
        output.LogConfig writer = new output.LogConfig((byte) 0, 4);
        report.writeTo(writer);
        MetricReport read = new MetricReport();
        read.readFrom(new TaggedAdapter(writer.toByteArray()));
        assertEquals(report, read);
        // A null vExLog must come back as null, not as an empty list.
        assertNull(((app.metrics2.MetricRecord) read.vMetricDetail.get(0)).vExLog);

        Parcel parcel = Parcel.obtain();
        report.writeToParcel(parcel, 0);
        // The Parcel must be rewound before it can be read from the start.
        parcel.setDataPosition(0);
        assertEquals(report, MetricReport.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void pruneDropsExpiredAndOftenSentRowsAndCapKeepsTheNewest() {
        MetricReporter reporter = new MetricReporter(config(server.url()));
        long now = System.currentTimeMillis();
        // Row 1 is 16 days old and row 3 gets sendCount 3 below; the run drops both, so only row 2
        // is left.
        saveRow(now - 16L * 24 * 3600 * 1000, 10);
        saveRow(now, 10);
        saveRow(now, 10);
        db().execSQL("UPDATE metric_data SET sendCount = 3 WHERE id = 3");
        // run() prunes at once on the calling thread, so the table can be checked straight after.
        new MetricUploader(reporter, 1).run();
        try (Cursor c = db().rawQuery("SELECT id FROM metric_data", null)) {
            assertEquals(1, c.getCount());
            c.moveToNext();
            assertEquals(2, c.getInt(0));
        }

        for (int i = 0; i < 500; i++) {
            saveRow(now, 33 * 1024);
        }
        new MetricUploader(reporter, 1).run();
        // After the 500 rows of 33 KB each, only ids 403 and up remain, 101 rows in all, so the
        // cap keeps the newest rows and drops older ones, row 2 among them.
        assertEquals(101, count());
        try (Cursor c = db().rawQuery("SELECT min(id) FROM metric_data", null)) {
            c.moveToNext();
            assertEquals(403, c.getInt(0));
        }
    }

    @Test
    public void failedSendsBackOffAndStopAfterFifteen() {
        MetricReporter reporter = new MetricReporter(config(server.url()));
        // With the server stopped, every send attempt fails.
        server.stop();
        // Removes the scheduled run so that only the manual run and the retries it schedules are
        // counted.
        Handlers.mainHandler.getHandler().removeCallbacks(reporter.cleanupTask);
        saveRow(MetricReporter.initTime - 1000, 0);
        reporter.cleanupTask.run();
        assertEquals(1, reporter.failureCount);
        // After one failure the retry is due at 2 × 20,000 = 40,000 ms: one ms short it has not
        // run, and the next ms runs it.
        idle(2 * 20000 - 1);
        assertEquals(1, reporter.failureCount);
        idle(1);
        assertEquals(2, reporter.failureCount);
        // Each failed attempt raises the row's sendCount, 2 after two tries.
        try (Cursor c = db().rawQuery("SELECT sendCount FROM metric_data", null)) {
            c.moveToNext();
            assertEquals(2, c.getInt(0));
        }

        Handlers.mainHandler.getHandler().removeCallbacks(reporter.cleanupTask);
        // At 15 failures the task stops and schedules no further run.
        reporter.failureCount = 15;
        reporter.cleanupTask.run();
        assertFalse(Handlers.mainHandler.getHandler().hasCallbacks(reporter.cleanupTask));
    }
}
