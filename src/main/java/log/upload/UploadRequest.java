/*
 * Posts a form-encoded map to one of four endpoints chosen by mode and passes the result to a
 * ProbeListener. Each instance builds its own OkHttp client with 10-second limits. post() encodes
 * params, picks the URL, sends asynchronously and returns at once. The response is routed through
 * a TaggedAdapter holding this request, and handleResponse() then hands the body text or an error
 * to callback.
 */
package log.upload;

import app.feedback.api.ProbeListener;
import app.feedback.util.FeedbackUtils;
import app.feedback.util.KeyedExecutor;
import app.feedback.util.TaggedAdapter;

import com.google.gson.Gson;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the params as a form-encoded POST to an endpoint picked by mode and reports the response
 * to callback; set fileName before post(), since every mode looks up the KeyedExecutor manager with it.
 */
public final class UploadRequest {

    /**
     * Gets exactly one call per handleResponse(): onError when there is no body, otherwise
     * onResponse.
     */
    public final ProbeListener callback;
    public final OkHttpClient client;
    /**
     * Bound to the main thread's Looper; Looper.getMainLooper() needs the Android runtime.
     */
    public final Handler handler;
    public final int mode;
    public final Map params;

    public String fileName;

    public UploadRequest(Map params, ProbeListener probeListener, int mode) {
        this.mode = mode;
        this.params = params;
        this.callback = probeListener;
        this.handler = new Handler(Looper.getMainLooper());
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.connectTimeout(10L, timeUnit);
        builder.readTimeout(10L, timeUnit);
        builder.writeTimeout(10L, timeUnit);
        this.client = builder.build();
    }

    /**
     * body.string() reads the whole body into memory and may throw IOException. A missing body
     * yields an error such as "body is null, code is 204".
     */
    public static void handleResponse(UploadRequest uploadRequest, Response response) throws IOException {
        ProbeListener probeListener = uploadRequest.callback;
        ResponseBody body = response.body();
        if (body == null) {
            probeListener.onError("body is null, code is " + response.code());
        } else {
            probeListener.onResponse(body.string());
        }
    }

    /**
     * post() does not check this: a mode outside 0 to 2 still sends, through the default branch.
     */
    public final boolean isSupportedMode() {
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
                return true;
            default:
                return false;
        }
    }

    public final void post() {
        Request.Builder requestBuilder;
        Map map = this.params;
        requestBuilder = new Request.Builder();
        // Only a placeholder; the POST with the encoded body set further down replaces it.
        requestBuilder.method("GET", null);
        requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded " + "; charset=utf-8");

        String url;
        // Each branch first looks up the KeyedExecutor manager by fileName. Case order does not
        // matter: mode 0 matches case 0, and any mode other than 0, 1 or 2 takes the default.
        switch (this.mode) {
            case 1: {
                String name = this.fileName;
                Gson gson = FeedbackUtils.gson;
                KeyedExecutor.forKey(name).requireFeedbackManager();
                url = "https://logapp.example/addDeviceDetails";
                break;
            }
            case 2: {
                String name = this.fileName;
                Gson gson = FeedbackUtils.gson;
                KeyedExecutor.forKey(name).requireFeedbackManager();
                url = "https://logapp.example/addFeedBack";
                break;
            }
            default: {
                String name = this.fileName;
                Gson gson = FeedbackUtils.gson;
                KeyedExecutor.forKey(name).requireFeedbackManager();
                url = "https://logapp.example/isNeedUploadLog";
                break;
            }
            case 0: {
                String name = this.fileName;
                Gson gson = FeedbackUtils.gson;
                KeyedExecutor.forKey(name).requireFeedbackManager();
                url = "https://logupload.example/getRemoteFileRange";
                break;
            }
        }
        requestBuilder.url(FeedbackUtils.endpoint(url));

        StringBuilder sb = new StringBuilder();
        try {
            // Entries with a null key are skipped and null values are sent as empty. Each pair
            // ends with '&', so {fbId=42, isNeedMetaData=1} gives "fbId=42&isNeedMetaData=1&", in
            // the map's iteration order.
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                // A key or value that is not a String makes the cast throw. The catch below ends
                // the loop, and what has been built so far is sent.
                if (key == null) {
                    continue;
                } else {
                    if (value == null) {
                        value = "";
                    }
                    sb.append(URLEncoder.encode(key, "utf-8"));
                    sb.append('=');
                    sb.append(URLEncoder.encode(value, "utf-8"));
                    sb.append('&');
                }
            }
        } catch (Exception e) {
        }

        MediaType mediaType = null;
        try {
            // If the type cannot be parsed, mediaType stays null and the body is created without a
            // content type.
            mediaType = MediaType.get("application/x-www-form-urlencoded");
        } catch (IllegalArgumentException ignored) {
        }
        requestBuilder.method("POST", RequestBody.create(mediaType, sb.toString()));

        this.client.newCall(requestBuilder.build()).enqueue(new TaggedAdapter(3, this));
    }

    @Override
    public String toString() {
        // Mode 0 gives the class description ("class log.upload.UploadRequest"); every other mode
        // uses Object's default.
        switch (this.mode) {
            case 0:
                return UploadRequest.class.toString();
            default:
                return super.toString();
        }
    }
}
