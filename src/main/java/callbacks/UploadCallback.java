package callbacks;

import app.feedback.PendingResult;
import app.feedback.api.ProbeListener;
import app.feedback.collect.FeedbackLogger;
import app.feedback.util.FeedbackUtils;
import app.feedback.util.MainThreadPoster;

import java.io.File;
import java.util.Map;

import log.upload.UploadTask;

/**
 * Reply to a sendFeedback upload: the server's fbId names the feedback, and the logcat dump is
 * uploaded under it; the Flutter result is answered when that upload ends, or here on a failure.
 */
public final class UploadCallback implements ProbeListener {
    public final FeedbackLogger logger;
    public final PendingResult pending;
    public final String path;

    public UploadCallback(FeedbackLogger logger, PendingResult pending, String path) {
        this.logger = logger;
        this.pending = pending;
        this.path = path;
    }

    @Override
    public void onResponse(String body) {
        Map reply = (Map) FeedbackUtils.fromJson(Map.class, body);
        Object fbId = reply != null ? reply.get("fbId") : null;
        if (fbId == null) {
            MainThreadPoster.postResult(pending, -1, "feedback not accepted: " + body);
            return;
        }
        UploadTask task = new UploadTask(0, 0L, 0L, 0L, logger.appId, String.valueOf(fbId), null);
        task.file = new File(path);
        task.request = pending;
        task.execute();
    }

    @Override
    public void onError(String error) {
        MainThreadPoster.postResult(pending, -1, error);
    }
}
