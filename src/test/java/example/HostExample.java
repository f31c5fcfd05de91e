/*
 * Handles input lines one at a time: a wait line only pumps the main looper, and a call line is
 * sent through the DartExecutor as a MethodCall with its JSON arguments converted to plain Java
 * values. After sending, the test pumps the main looper until a reply arrives or 30 seconds pass,
 * then prints the reply. A listen call on a channel whose name contains a slash first installs a
 * Dart-side handler, so that channel's events are printed as they come.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.dallevex.booster.game_booster_mobile.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the Flutter engine's Dart side: starts MainActivity under Robolectric, sends each call of
 * the input (one JSON line each: {"channel", "method", "arguments"}, or {"wait": ms}) to the
 * registered plug-ins and prints every reply and every event of the channels it listens to. The
 * input is the file named by -Dcalls, or standard input.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Upper bound on pumping for one reply; a call with no reply in this time is printed as "(none
     * in time)".
     */
    private static final long REPLY_TIMEOUT_MS = 30_000;

    @Test
    public void run() throws Exception {
        // setup() runs the activity through create, start and resume, so the engine and its
        // plug-ins exist before any call is sent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        String calls = System.getProperty("calls");
        // An unset or empty calls property falls back to standard input.
        try (BufferedReader in = new BufferedReader(calls == null || calls.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(calls))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank()) {
                    continue;
                }
                JsonObject call = JsonParser.parseString(line).getAsJsonObject();
                if (call.has("wait")) {
                    pump(call.get("wait").getAsLong(), null);
                    continue;
                }
                String channel = call.get("channel").getAsString();
                String method = call.get("method").getAsString();
                // The handler is installed before the listen call is sent, so events sent in
                // response to it are not missed.
                if (channel.contains("/") && method.equals("listen")) {
                    dart.setDartHandler(channel, (event, reply) ->
                            System.out.println("event " + channel + ": " + show(event)));
                }
                // The reply is wrapped in a one-element array so that a null reply can be told
                // apart from no reply yet.
                AtomicReference<Object[]> replied = new AtomicReference<>();
                System.out.println("call " + channel + " " + method);
                dart.sendFromDart(channel, new MethodCall(method, toJava(call.get("arguments"))),
                        reply -> replied.set(new Object[] {reply}));
                pump(REPLY_TIMEOUT_MS, replied);
                System.out.println("reply " + channel + " " + method + ": "
                        + (replied.get() == null ? "(none in time)" : show(replied.get()[0])));
            }
        }
        activity.finish();
    }

    /** Runs the main looper for up to the given time, or until a reply has come. */
    private static void pump(long millis, AtomicReference<Object[]> replied) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // With a null replied, it pumps for the full time, as for wait lines. Each pass runs the
        // queued main-looper tasks and then sleeps 20 ms of real time before checking again.
        while (System.currentTimeMillis() < end && (replied == null || replied.get() == null)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String show(Object value) {
        // A null reply is printed as "notImplemented", and array replies are printed element by
        // element.
        if (value == null) {
            return "notImplemented";
        }
        return value instanceof Object[] ? Arrays.deepToString((Object[]) value) : String.valueOf(value);
    }

    /**
     * Arrays become lists, objects become maps in key order, and booleans and strings stay as they
     * are; JSON null or an absent field such as a missing "arguments" becomes null.
     */
    private static Object toJava(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) {
                list.add(toJava(item));
            }
            return list;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        if (element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        if (element.getAsJsonPrimitive().isNumber()) {
            BigDecimal number = element.getAsBigDecimal();
            // Whole numbers within the int range become Integer, larger whole numbers Long, and
            // anything with a fraction Double. So 5 gives 5, 3000000000 gives 3000000000L and 1.5
            // gives 1.5; 1.0 has scale 1 and becomes a Double.
            if (number.scale() <= 0 && number.abs().compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0) {
                return number.intValueExact();
            }
            return number.scale() <= 0 ? (Object) number.longValueExact() : (Object) number.doubleValue();
        }
        return element.getAsString();
    }
}
