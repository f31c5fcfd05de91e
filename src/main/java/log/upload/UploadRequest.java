package log.upload;

import app.feedback.util.FeedbackClients;
import app.feedback.util.FeedbackUtils;
import app.feedback.util.TaggedAdapter;
import app.feedback.util.UploadRetryQueue;

import http.RequestBuilder;

import a1.k_2;

import android.os.Handler;
import android.os.Looper;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import w2.A_2;
import w2.p;
import w2.q_2;
import w2.r_2;
import w2.v_2;
import w2.y_2;

import probe.ProbeListener;

/**
 * Sends the params as a form-encoded POST to an endpoint picked by mode and reports the response
 * to callback; set fileName before post(), since every mode looks up FeedbackClients with it.
 */
public final class UploadRequest {

    public final ProbeListener callback;
    public final r_2 client;
    public final Handler handler;
    public final int mode;
    public final Map params;

    public String fileName;

    public UploadRequest(Map params, ProbeListener probeListener, int mode) {
        this.mode = mode;
        this.params = params;
        this.callback = probeListener;
        this.handler = new Handler(Looper.getMainLooper());
        q_2 builder = new q_2();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // All three builder timeouts on this client are 10 seconds.
        builder.t = x2.c_2.d(10L, timeUnit);
        builder.u = x2.c_2.d(10L, timeUnit);
        builder.v = x2.c_2.d(10L, timeUnit);
        this.client = new r_2(builder);
    }

    /**
     * A response with no body goes to onError with the status code. Otherwise the body content
     * goes to onSuccess.
     */
    public static void handleResponse(UploadRequest uploadRequest, y_2 response) {
        ProbeListener probeListener = uploadRequest.callback;
        A_2 body = response.h;
        if (body == null) {
            probeListener.onError("body is null, code is " + response.d);
        } else {
            probeListener.onSuccess(body.e());
        }
    }

    /**
     * Only modes 0 to 2 count as supported, but post() still sends any other mode to the
     * isNeedUploadLog endpoint.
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
        RequestBuilder requestBuilder;
        Map map = this.params;
        requestBuilder = new RequestBuilder(3);
        // The later method("POST", body) call replaces this GET before build().
        requestBuilder.method("GET", null);
        ((UploadRetryQueue) requestBuilder.headers).addEntry("Content-Type", "application/x-www-form-urlencoded " + "; charset=utf-8");

        String url;
        switch (this.mode) {
            case 1: {
                String name = this.fileName;
                k_2 gson = FeedbackUtils.gson;
                FeedbackClients.client(name).requireFeedbackManager();
                url = "https://logapp.example/addDeviceDetails";
                break;
            }
            case 2: {
                String name = this.fileName;
                k_2 gson = FeedbackUtils.gson;
                FeedbackClients.client(name).requireFeedbackManager();
                url = "https://logapp.example/addFeedBack";
                break;
            }
            default: {
                String name = this.fileName;
                k_2 gson = FeedbackUtils.gson;
                FeedbackClients.client(name).requireFeedbackManager();
                url = "https://logapp.example/isNeedUploadLog";
                break;
            }
            case 0: {
                String name = this.fileName;
                k_2 gson = FeedbackUtils.gson;
                FeedbackClients.client(name).requireFeedbackManager();
                url = "https://logupload.example/getRemoteFileRange";
                break;
            }
        }
        requestBuilder.url(url);

        StringBuilder sb = new StringBuilder();
        try {
            // Entries with a null key are skipped and a null value is sent as an empty string.
            // Every pair is followed by '&', so {fbId=7} encodes as "fbId=7&". Any exception stops
            // the loop, and whatever was built so far is sent.
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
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

        // mediaType stays null if parsing throws.
        p mediaType = null;
        try {
            mediaType = p.a("application/x-www-form-urlencoded");
        } catch (IllegalArgumentException ignored) {
        }
        requestBuilder.method("POST", A2.k_2.b(mediaType, sb.toString()));

        v_2.d(this.client, requestBuilder.build()).a(new TaggedAdapter(3, this));
    }

    @Override
    public String toString() {
        switch (this.mode) {
            case 0:
                return UploadRequest.class.toString();
            default:
                return super.toString();
        }
    }
}
