package app.api;

import okhttp3.Response;

/**
 * Receives the outcome of one HeaderProviderHolder.post: the response, or the exception that ended
 * the call.
 */
public interface HttpCallback {
    void onFailure(Exception exception);

    void onResponse(Response response);
}
