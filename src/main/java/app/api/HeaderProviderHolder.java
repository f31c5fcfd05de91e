package app.api;

import app.feedback.FeedbackUploadTask;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.OkHttpClient;

import soltezo.plugin.ResultPayload;

/**
 * Shared HTTP core: the gson instance, the client, and the headers the host app hands in, which
 * go first on every JSON post.
 */
public final class HeaderProviderHolder {
    public static final Gson gson = new Gson();
    public static OkHttpClient client = new OkHttpClient();
    public static volatile ResultPayload payload;

    private HeaderProviderHolder() {
    }

    /**
     * POSTs the JSON body to url on a new thread, with the payload headers, then X-APP and
     * Content-Type, then the given headers; callback gets the response or the failure.
     */
    public static void post(String url, String body, Map headers, HttpCallback callback) {
        new Thread(new FeedbackUploadTask(url, body, headers, callback)).start();
    }
}
