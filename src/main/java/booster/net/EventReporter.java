/*
 * Collects analytics events, queues them until a session id and uid exist, and then sends each one
 * as a JSON report plus, when monitoring is enabled, a metric record. reportEvent stamps the event
 * time, merges the caller's extension, and decides under the instance lock whether to queue the
 * event or to flush the queue and send. sendReport enriches the map, posts it through
 * HeaderProviderHolder with a Report command header, and hands a MetricsTask to Handlers.
 * pendingEvents and ready are static state shared by every caller.
 */
package booster.net;

import android.text.TextUtils;
import android.util.Log;

import app.api.AppContext;
import app.api.HeaderProviderHolder;
import app.booster.BoosterConfig;
import app.booster.BoosterManager;
import app.util.Handlers;
import app.metrics.ClientConfig2;
import app.metrics2.MetricRecord;
import app.metrics2.NameValuePair;
import app.metrics2.NamedDoubleValue;
import monitor.Scheduler;
import app.tasks.MetricsTask;

import soltezo.plugin.ResultPayload;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class EventReporter
{

	// true while session id or uid are still missing; events are queued until then
	public static boolean ready;
	public static final ArrayList pendingEvents;
	public static final EventReporter INSTANCE;
	static {
		EventReporter eventReporter = new EventReporter();
		INSTANCE = eventReporter;
		pendingEvents = new ArrayList();
		ready = true;
	}

	public static void sendReport(String str, Map map) {
		// These puts write into the caller's map, so the metric dimensions built later include
		// these fields too.
		map.put("booster_sdk_version", "1.0.2-alpha4");
		map.put("booster_session_id", AppContext.getSessionId());
		map.put("booster_uid", AppContext.getUid());
		map.put("booster_root_dir", BoosterConfig.getRootDir().getAbsolutePath());
		map.put("booster_usable_space", String.valueOf(BoosterConfig.getRootDir().getUsableSpace()));
		map.put("booster_host_app", BoosterManager.appId);
		LinkedHashMap linkedHashMap = new LinkedHashMap();
		// Every value is converted with toString for the JSON extension; a null value throws
		// NullPointerException here.
		for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
			linkedHashMap.put(entry.getKey(), entry.getValue().toString());
		}
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "event");
		// Kotlin's map plus lets later entries replace earlier ones. Event fields therefore
		// override common params, and game_uid, package_name and node_name override both.
		LinkedHashMap extension = (LinkedHashMap) kotlin.collections.MapsKt.plus(kotlin.collections.MapsKt.plus(BoosterApi.getCommonParams(false), linkedHashMap), kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("game_uid", BoosterManager.gameId), new kotlin.Pair("package_name", BoosterManager.gameKey), new kotlin.Pair("node_name", BoosterManager.region)}));
		Map mapMap = kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("appid", BoosterManager.appName), new kotlin.Pair("uid", AppContext.getUid()), new kotlin.Pair("event", str), new kotlin.Pair("extension", extension)});
		ResultPayload resultPayload = HeaderProviderHolder.payload;
		String strEndpoint = BoosterApi.getEndpoint();
		String json = HeaderProviderHolder.gson.toJson(mapMap);
		kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(json, "toJson(...)");
		HeaderProviderHolder.post(strEndpoint, json, kotlin.collections.MapsKt.mapOf(new kotlin.Pair("X-CMD", "Report")), new ReportEventListener(str, 0));
		MetricRecord metricRecord = null;
		if (BoosterManager.isDebug) {
			if (Scheduler.getConfig().enabled) {
				String strFormat;
				ClientConfig2 client = Scheduler.getConfig().client;
				client.getClass();
				if (!ClientConfig2.VALID_NAME_PATTERN.matcher("test").matches()) {
					throw new IllegalArgumentException("namespace is invalid");
				}
				if (TextUtils.isEmpty("monitor_report")) {
					throw new IllegalArgumentException("metricName is empty");
				}
				MetricRecord metricRecord2 = new MetricRecord();
				String str2 = client.name;
				// For a client name "app" the metric becomes "app.test.monitor_report"; for
				// "buffbuff" it is just "test.monitor_report".
				if ("buffbuff".equals(str2)) {
					strFormat = "";
				} else {
					strFormat = str2.concat(".");
				}
				metricRecord2.sMetricName = kotlin.jvm.internal.Intrinsics.stringPlus(strFormat, "test.monitor_report");
				metricRecord2.iTS = System.currentTimeMillis();
				metricRecord = metricRecord2;
			}
		} else if (Scheduler.getConfig().enabled) {
			ClientConfig2 client2 = Scheduler.getConfig().client;
			client2.getClass();
			MetricRecord metricRecord3 = new MetricRecord();
			metricRecord3.sMetricName = "hybooster.monitor_report";
			metricRecord3.iTS = System.currentTimeMillis();
			metricRecord = metricRecord3;
		}
		if (metricRecord == null) {
			return;
		}
		metricRecord.iTS = System.currentTimeMillis();
		ArrayList arrayList = new ArrayList();
		ArrayList arrayList2 = new ArrayList();
		// Only the first argument's prefix is stripped, e.g. "huhubooster.auth_success" gives
		// event_id "auth_success".
		String strReplace = kotlin.text.StringsKt.replace(str, "huhubooster.", "", false);
		arrayList.add(new NameValuePair("event_id", strReplace));
		for (Map.Entry entry2 : (Set<Map.Entry>) map.entrySet()) {
			String str3 = (String) entry2.getKey();
			Object value = entry2.getValue();
			// Numeric values become double fields and everything else becomes string dimensions,
			// e.g. Integer 3 becomes field 3.0 and "abc" becomes a dimension. The fields added
			// above are all strings, so only numbers in the caller's extension become fields.
			if (value instanceof Number) {
				double dDoubleValue = ((Number) value).doubleValue();
				NamedDoubleValue namedDoubleValue = new NamedDoubleValue(0);
				namedDoubleValue.sName = str3;
				namedDoubleValue.fValue = dDoubleValue;
				arrayList2.add(namedDoubleValue);
			} else {
				arrayList.add(new NameValuePair(str3, value.toString()));
			}
		}
		metricRecord.vDimension = arrayList;
		metricRecord.vFiled = arrayList2;
		// Checks the config again, so the record is dropped if monitoring is disabled by now.
		if (Scheduler.getConfig().enabled) {
			ClientConfig2 client3 = Scheduler.getConfig().client;
			client3.getClass();
			Handlers.post(new MetricsTask(client3, metricRecord, 12, false));
		}
	}

	public final void reportEvent(String event, Map extension) {
		String strM;
		if (BoosterManager.isDebug) {
			StringBuilder sb = new StringBuilder();
			sb.append("reportEvent event=");
			sb.append(event);
			sb.append(", msg=");
			Object obj;
			// The message is only for the debug log line; a missing extension or key logs an empty
			// msg.
			if (extension == null || (obj = extension.get("booster_msg")) == null) {
				obj = "";
			}
			sb.append(obj);
			strM = sb.toString();
			kotlin.jvm.internal.Intrinsics.checkNotNullParameter(strM, "msg");
			Log.d("SampleAccelerator", strM);
		}
		Map map = new LinkedHashMap();
		long jCurrentTimeMillis = System.currentTimeMillis();
		// The English locale keeps the digits ASCII whatever the device locale is.
		strM = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date(jCurrentTimeMillis));
		kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(strM, "format(...)");
		map.put("booster_event_time", strM);
		if (extension != null) {
			// Applied after the timestamp, so an extension key booster_event_time replaces the
			// generated one.
			map.putAll(extension);
		}
		synchronized (this) {
			boolean z = false;
			// Once both ids are seen, ready becomes false and the ids are never checked again;
			// each later event is sent at once.
			if (ready) {
				try {
					String sessionId = AppContext.getSessionId();
					String uid = AppContext.getUid();
					if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(uid)) {
						z = true;
					}
					ready = z;
				} catch (Exception unused) {
					// A failure while reading the ids queues the event but leaves ready true, so
					// the next event checks again.
					z = true;
				}
			}
			if (z) {
				ArrayList arrayList = pendingEvents;
				arrayList.add(new kotlin.Pair(event, map));
			} else {
				ArrayList arrayList2 = pendingEvents;
				if (arrayList2.size() > 0) {
					// Queued events are sent in arrival order before the current one, all while
					// holding the lock.
					for (kotlin.Pair param : (ArrayList<kotlin.Pair>) arrayList2) {
						sendReport((String) param.getFirst(), (Map) param.getSecond());
					}
					arrayList2.clear();
				}
				sendReport(event, map);
			}
		}
	}
}
