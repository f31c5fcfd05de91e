/*
 * Carries a sendFeedback call's Flutter result to the upload code that answers it.
 */
package app.feedback;

import io.flutter.plugin.common.MethodChannel;

public final class PendingResult {
    public final MethodChannel.Result result;

    public PendingResult(MethodChannel.Result result) {
        this.result = result;
    }
}
