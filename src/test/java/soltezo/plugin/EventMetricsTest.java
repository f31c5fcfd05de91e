/*
 * Checks that events the plug-in raises are written as encoded metric records into the metric_data
 * table, then sent to a local monitor server in one report. stored() advances the metrics
 * handler's looper and decodes each row. dimension() and eventIds() read the event and user ids
 * from the decoded records. The first test backdates the stored rows before running the cleanup
 * task, which then sends them.
 */
package soltezo.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.metrics2.MetricRecord;
import app.metrics2.MetricReport;
import app.metrics2.NameValuePair;
import app.metrics2.NamedDoubleValue;
import app.storage.LogConfig;
import app.store.PreferenceStore;
import app.util.Handlers;
import booster.net.EventReporter;
import config.ConfigBuilder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import monitor.Scheduler;
import monitorserver.MonitorServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import report.ReporterConfig;
import wire.TaggedAdapter;

/** Events the plug-in reports become metric records, stored, then sent to the monitor server. */
@RunWith(RobolectricTestRunner.class)
public class EventMetricsTest extends PluginHarness {
    private MonitorServer monitor;

    @Before
    public void startMonitor() throws Exception {
        // The log store and preference store are static singletons; clearing them makes each test
        // build fresh ones instead of reusing the previous test's.
        LogConfig.instance = null;
        PreferenceStore.instance = null;
        // Port 0 lets the monitor bind any free port; its url() is passed into setup.
        monitor = new MonitorServer(0);
    }

    @After
    public void stopMonitor() {
        monitor.stop();
    }

    private void setupAndLogin(boolean debug, String appId) {
        call("setup", Arrays.asList(appId, "1.0", "com.example.host", debug,
                Map.of("url", server.url(), "monitorUrl", monitor.url())));
        call("loginVerify", Arrays.asList("u1001", "tok-1001"));
        // The game list call completes the sequence, so the gameInfo_success event is raised and
        // recorded.
        call("getSupportGameList", null);
    }

    /** Lets the metrics thread flush its pending records, then reads the store. */
    private static List<MetricRecord> stored() {
        // Idling one simulated second lets records queued on that handler be written before the
        // query runs.
        shadowOf(Handlers.mainHandler.getHandler().getLooper()).idleFor(Duration.ofSeconds(1));
        List<MetricRecord> records = new ArrayList<>();
        try (Cursor c = LogConfig.instance.dbHelper.getReadableDatabase().rawQuery("SELECT content FROM metric_data", null)) {
            while (c.moveToNext()) {
                MetricRecord record = new MetricRecord();
                // Each row holds one MetricRecord encoded as a blob, which TaggedAdapter decodes
                // back into the record.
                record.readFrom(new TaggedAdapter(c.getBlob(0)));
                records.add(record);
            }
        }
        return records;
    }

    private static String dimension(MetricRecord record, String name) {
        // Returns the first dimension with that name, or null when the record has none, so
        // eventIds may contain nulls.
        for (Object pair : record.vDimension) {
            if (name.equals(((NameValuePair) pair).sName)) {
                return ((NameValuePair) pair).sValue;
            }
        }
        return null;
    }

    private static List<String> eventIds(List<?> records) {
        return records.stream().map(r -> dimension((MetricRecord) r, "event_id")).collect(Collectors.toList());
    }

    @Test
    public void reportedEventsAreStoredThenSentAsOneBatch() {
        setupAndLogin(false, "booster-sdk");
        // Events are stored as they happen but nothing is sent yet, hence the empty monitor.
        waitFor(() -> eventIds(stored()).containsAll(List.of("init", "auth_success", "gameInfo_success")));
        assertTrue(monitor.received().isEmpty());

        // The store sends what an earlier run kept: age the rows, then run the send as the next start would.
        List<String> ids = eventIds(stored());
        SQLiteDatabase db = LogConfig.instance.dbHelper.getWritableDatabase();
        // Setting createTime to 1000 ms before the reporter's initTime puts every row before this
        // run's start.
        db.execSQL("UPDATE metric_data SET createTime = ?", new Object[]{app.metrics.MetricReporter.initTime - 1000});
        Scheduler.getConfig().client.session.reporter.cleanupTask.run();
        // All stored rows go out in a single report, in the order the store returned them, tagged
        // with the app id and the android platform.
        assertEquals(1, monitor.received().size());
        MetricReport report = monitor.received().get(0);
        assertEquals("booster-sdk", report.sAppId);
        assertEquals("android", report.tId.sPlatform);
        assertEquals(ids, eventIds(report.vMetricDetail));
        MetricRecord first = (MetricRecord) report.vMetricDetail.get(0);
        assertEquals("hybooster.monitor_report", first.sMetricName);
        assertEquals("u1001", dimension(first, "booster_uid"));
    }

    @Test
    public void debugNamesTakeTheClientPrefixExceptBuffbuffAndNumbersBecomeFields() {
        // In debug mode under this app id, stored records use the bare test metric name, with no
        // client prefix.
        setupAndLogin(true, "buffbuff");
        waitFor(() -> eventIds(stored()).contains("auth_success"));
        assertTrue(stored().stream().allMatch(r -> r.sMetricName.equals("test.monitor_report")));

        // A separately initialised scheduler with app id app shows the prefix: the ping record
        // below is named app.test.monitor_report.
        ReporterConfig config = new ReporterConfig(0);
        config.context = activity.getApplicationContext();
        config.appId = "app";
        config.serverUrl = monitor.url();
        config.config = new ConfigBuilder();
        config.enabled = true;
        Scheduler.getInstance().init(config);
        // The rtt number becomes a named double field rather than a dimension (12 → 12.0), and
        // event_id is stored as ping, without the prefix the reported name carried.
        EventReporter.sendReport("huhubooster.ping", new HashMap<>(Map.of("rtt", 12)));
        MetricRecord ping = stored().stream().filter(r -> "ping".equals(dimension(r, "event_id"))).findFirst().get();
        assertEquals("app.test.monitor_report", ping.sMetricName);
        NamedDoubleValue rtt = (NamedDoubleValue) ping.vFiled.get(0);
        assertEquals("rtt", rtt.sName);
        assertEquals(12.0, rtt.fValue, 0);
    }
}
