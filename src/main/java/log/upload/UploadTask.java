/*
 * Tracks one log upload identified by feedbackId. execute() allows one run per ID through the
 * static activeFbIds set, saves a progress record, and either fails after five attempts or asks
 * the server for the file range with a mode-0 UploadRequest. onChunkDone() is called once per
 * finished slice. It uses atomic counters, so slices can finish on any thread, and it reports
 * progress, failure or completion through notifier once pendingChunks reaches zero.
 * reportProgress() and removeFromQueue() write UploadRecord snapshots through TaggedAdapter,
 * always between acquire() and release().
 */
package log.upload;

import app.coordinator.MultiTypeWrapper;

import app.feedback.PendingResult;

import app.feedback.util.IdMarkerStore;
import app.feedback.util.SunCalculator;
import app.feedback.util.TaggedAdapter;
import app.feedback.util.UploadRecord;
import app.feedback.model.ClientCommand;

import observer.Listener;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class UploadTask {

    /**
     * ChunkUploader treats its target as a Stack of 131072-byte arrays and pops from it.
     */
    public static final MultiTypeWrapper bufferPool = new MultiTypeWrapper(5);

    /**
     * Static, so it is shared by every task; execute() adds an ID here and returns early for an ID
     * already present.
     */
    public static final CopyOnWriteArraySet activeFbIds = new CopyOnWriteArraySet();
    public final String extra;

    /**
     * Goes up once for each execute() call that gets past the ID check; values above 5 stop the
     * upload.
     */
    public final AtomicInteger retryCount = new AtomicInteger(0);
    public final AtomicLong lastUpdateTime = new AtomicLong(System.currentTimeMillis());

    public final String feedbackId;

    public final long chunkSizeLimit;
    public final long timestamp;

    public final long totalLength;
    public final boolean enabled;

    public final String logName;

    /**
     * Saved into the record as a string and passed to IdMarkerStore.reportEvent.
     */
    public int networkType = 1;

    public final SunCalculator statusInfo;

    public Listener listener;

    public ClientCommand command;

    public File file;

    public long fileSize;

    public String md5;

    public boolean[] chunkDone;
    public ArrayList chunks;

    /**
     * Volatile because ChunkUploader reads it on upload threads; execute() clears it on the
     * notifier's target.
     */
    public volatile boolean cancelled = false;

    public PendingResult request = null;

    public final AtomicInteger uploadedChunks = new AtomicInteger(0);

    public final AtomicLong uploadedBytes = new AtomicLong(0);

    /**
     * When decrementing this in onChunkDone() reaches zero or below, the upload is treated as
     * over.
     */
    public final AtomicInteger pendingChunks = new AtomicInteger(0);
    public final AtomicInteger failures = new AtomicInteger(0);

    public final MultiTypeWrapper notifier;

    public boolean finished;

    /**
     * isDay is kept on the SunCalculator held in statusInfo, and enabled is always true.
     */
    public UploadTask(int isDay, long totalLength, long chunkSizeLimit, long timestamp, String logName, String feedbackId, String extra) {
        this.notifier = new MultiTypeWrapper(4, this);
        this.logName = logName;
        this.feedbackId = feedbackId;
        this.totalLength = totalLength;
        this.chunkSizeLimit = chunkSizeLimit;
        this.enabled = true;
        this.timestamp = timestamp;
        this.extra = extra;
        SunCalculator sunCalculator = new SunCalculator();
        sunCalculator.isDay = isDay;
        this.statusInfo = sunCalculator;
    }

    /**
     * Saves an UploadRecord snapshot of this task between TaggedAdapter.acquire() and release().
     */
    public static void reportProgress(UploadTask uploadTask) {
        int retryNum = uploadTask.retryCount.get();
        // The record stores extra in its status field, and the constructor leaves tag set, which
        // the line below overrides.
        long totalLength = uploadTask.totalLength;
        long chunkSize = uploadTask.chunkSizeLimit;
        String logName = uploadTask.logName;
        String feedbackId = uploadTask.feedbackId;
        long timestamp = uploadTask.timestamp;
        String statusInfo = uploadTask.extra;

        UploadRecord info = new UploadRecord(retryNum, totalLength, chunkSize, timestamp,
                logName, feedbackId, statusInfo);

        // Overrides the constructor's tag: null when a listener is set, and empty
        // otherwise.
        info.tag = uploadTask.listener != null ? null : "";
        info.networkType = String.valueOf(uploadTask.networkType);
        info.lastUpdateTime = uploadTask.lastUpdateTime.get();

        TaggedAdapter.acquire().addUploadTask(info);
        TaggedAdapter.release();

    }

    public static void removeFromQueue(UploadTask task) {


        TaggedAdapter taggedAdapter = TaggedAdapter.acquire();
        String feedbackId = task.feedbackId;
        // With no feedbackId, nothing is loaded or saved; only the release below runs.
        if (feedbackId == null) {
            taggedAdapter.getClass();

        } else{
            ArrayList uploadTasks = taggedAdapter.loadUploadTasks();
            if (!uploadTasks.isEmpty()) {
                boolean changed = false;
                // Walks from the end, so removing by index never shifts entries not yet visited.
                // Null records, records with an empty fbId and records matching feedbackId are
                // dropped. For example, [A("7"), null, B("9")] with ID "7" leaves [B].
                for (int size = uploadTasks.size() - 1; size >= 0; size--) {
                    UploadRecord info = (UploadRecord) uploadTasks.get(size);
                    if (info != null) {
                        String id = info.fbId;
                        if (!TextUtils.isEmpty(id)) {
                            if (!TextUtils.equals(id, feedbackId)) {
                                continue;
                            }

                            uploadTasks.remove(size);
                        } else{
                            uploadTasks.remove(size);
                        }
                    } else{
                        uploadTasks.remove(size);
                    }
                    changed = true;
                }
                // Saves only when something was removed.
                if (changed) {
                    taggedAdapter.saveUploadTasks(uploadTasks);
                }
            }

        }
        TaggedAdapter.release();

    }

    /**
     * The lock is per instance, while activeFbIds is shared by all tasks.
     */
    public final synchronized void execute() {
        CopyOnWriteArraySet set = activeFbIds;
        if (set.contains(this.feedbackId)) {
            return;
        }
        set.add(this.feedbackId);
        UploadTask uploadTask = ((UploadTask) this.notifier.target);
        uploadTask.cancelled = false;
        UploadTask target = (UploadTask) this.notifier.target;
        PendingResult request = target.request;
        // Runs before the increment below, so the saved record holds the count from before this
        // attempt.
        reportProgress(target);
        int incrementAndGet = this.retryCount.incrementAndGet();
        // The first five calls send a request; the sixth sees 6 > 5 and reports failure with code
        // -1 instead.
        if (incrementAndGet > 5) {
            String feedbackId = this.feedbackId;
            Locale locale = Locale.ENGLISH;
            String message = "execute() fbId:" + feedbackId + ", retriedCnt:" + incrementAndGet + " bigger than max:5, no execute!";
            this.notifier.onFeedbackFailed(-1, message);
        } else{
            String logName = this.logName;
            String feedbackId = this.feedbackId;
            TaggedAdapter resultCallback = new TaggedAdapter(5, this);
            HashMap<String, String> params = new HashMap<>();
            UploadRequest uploadRequest = new UploadRequest(params, resultCallback, 0);
            // Must be set before post(), which uses it to look up the KeyedExecutor manager.
            uploadRequest.fileName = logName;
            params.put("fbId", feedbackId);
            params.put("isNeedMetaData", "1");
            uploadRequest.post();

            IdMarkerStore.reportEvent(logName, feedbackId, 10, this.networkType);
        }
    }

    public final void onChunkDone(boolean success) {
        AtomicInteger failureCounter = this.failures;
        if (!success) {
            failureCounter.incrementAndGet();
        }

        // Each finished slice adds 131072 bytes, whether it succeeded or failed; after three
        // slices the total is 393216.
        long addAndGet = this.uploadedBytes.addAndGet(131072L);
        int decrementAndGet = this.pendingChunks.decrementAndGet();
        MultiTypeWrapper multiTypeWrapper = this.notifier;
        if (decrementAndGet <= 0) {
            // Read after the decrement, so every slice's failure is counted by now.
            if (failureCounter.get() > 0) {
                Locale locale = Locale.ENGLISH;
                multiTypeWrapper.onFeedbackFailed(10004, " fbId " + this.feedbackId + ", notify upload fail_3!");
            } else{
                multiTypeWrapper.onFeedbackComplete();
            }
        } else if (success) {
            multiTypeWrapper.onFeedbackProgress(addAndGet, this.fileSize);
        }
    }


}
