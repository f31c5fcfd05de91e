package app.feedback.util;

import android.content.SharedPreferences;

import app.booster.task.BoosterTask;
import app.coordinator.ChunkInfo;
import app.coordinator.MultiTypeWrapper;
import app.feedback.api.ProbeListener;
import app.feedback.collect.LogCollectTask;

import com.dallevex.mtp.feedback.protocol.rsp.LogUploadRangeRsp;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import log.upload.ChunkUploader;
import log.upload.UploadRequest;
import log.upload.UploadTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * One object for several roles of the log upload, picked by type, with payload the object the
 * role works on: 3 hands an UploadRequest's reply to the main thread as a BoosterTask, 5 takes an UploadTask's
 * range reply and uploads the missing slices, 2 takes a slice's reply and 4 finishes that slice.
 * The static part is the saved list of uploads that acquire() hands out.
 */
public final class TaggedAdapter implements Callback, ProbeListener {
    public static final int CHUNK_SIZE = 131072;
    public static final TaggedAdapter store = new TaggedAdapter(0, null);

    public final int type;
    public Object payload;

    public TaggedAdapter(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public static TaggedAdapter acquire() {
        return store;
    }

    /**
     * Nothing to let go: each call on the store takes its lock for itself, so a caller that never
     * releases blocks nobody.
     */
    public static void release() {
    }

    private static SharedPreferences prefs() {
        return FeedbackUtils.appContext.getSharedPreferences("feedback_upload_tasks", 0);
    }

    public synchronized ArrayList<UploadRecord> loadUploadTasks() {
        String json = prefs().getString("tasks", null);
        ArrayList<UploadRecord> list = null;
        try {
            list = FeedbackUtils.gson.fromJson(json, new TypeToken<ArrayList<UploadRecord>>() { }.getType());
        } catch (Exception e) {
            // an unreadable list counts as empty
        }
        return list != null ? list : new ArrayList<>();
    }

    public synchronized void saveUploadTasks(List list) {
        prefs().edit().putString("tasks", FeedbackUtils.gson.toJson(list)).commit();
    }

    /**
     * Saves the record, in place of a saved one with the same fbId.
     */
    public synchronized void addUploadTask(UploadRecord record) {
        ArrayList<UploadRecord> list = loadUploadTasks();
        int i = 0;
        while (i < list.size() && (list.get(i) == null || !record.fbId.equals(list.get(i).fbId))) {
            i++;
        }
        if (i < list.size()) {
            list.set(i, record);
        } else {
            list.add(record);
        }
        saveUploadTasks(list);
    }

    /**
     * Offsets of the slices to send: all slices of the file, or, when the server already knows a
     * file with this md5, only those that touch a range it still wants ("begin-end", inclusive).
     */
    public static List<Long> slicesToSend(long fileSize, String md5, LogUploadRangeRsp rsp) {
        LogUploadRangeRsp.MetaData meta = rsp != null ? rsp.getMetadata() : null;
        boolean known = meta != null && md5.equals(meta.getMd5()) && rsp.getRange() != null;
        List<Long> offsets = new ArrayList<>();
        for (long offset = 0; offset < fileSize; offset += CHUNK_SIZE) {
            boolean wanted = !known;
            for (int i = 0; known && !wanted && i < rsp.getRange().size(); i++) {
                String[] ends = rsp.getRange().get(i).split("-");
                wanted = Long.parseLong(ends[0].trim()) < offset + CHUNK_SIZE && Long.parseLong(ends[1].trim()) >= offset;
            }
            if (wanted) {
                offsets.add(offset);
            }
        }
        return offsets;
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
        }
        return FeedbackUtils.toHex(digest.digest());
    }

    @Override
    public void onResponse(String body) {
        UploadTask task = (UploadTask) this.payload;
        LogUploadRangeRsp rsp = (LogUploadRangeRsp) FeedbackUtils.fromJson(LogUploadRangeRsp.class, body);
        if (rsp == null) {
            task.notifier.onFeedbackFailed(10001, "fbId " + task.feedbackId + ", range reply unreadable");
            return;
        }
        KeyedExecutor.forKey(task.logName).executor.execute(() -> upload(task, rsp));
    }

    @Override
    public void onError(String error) {
        UploadTask task = (UploadTask) this.payload;
        task.notifier.onFeedbackFailed(10002, "fbId " + task.feedbackId + ", " + error);
    }

    private static void upload(UploadTask task, LogUploadRangeRsp rsp) {
        try {
            if (task.file == null) {
                // The task's constructor takes the log begin time, end time and size cap in
                // these three fields.
                task.file = LogCollectTask.collect(task.logName, task.feedbackId, task.totalLength,
                        task.chunkSizeLimit, task.timestamp, task.command);
            }
            if (task.file == null) {
                task.notifier.onFeedbackFailed(10005, "fbId " + task.feedbackId + ", no logs to upload");
                return;
            }
            task.fileSize = task.file.length();
            task.md5 = md5(task.file);
            List<Long> offsets = slicesToSend(task.fileSize, task.md5, rsp);
            if (offsets.isEmpty()) {
                task.notifier.onFeedbackComplete();
                return;
            }
            task.pendingChunks.set(offsets.size());
            task.chunkDone = new boolean[(int) ((task.fileSize + CHUNK_SIZE - 1) / CHUNK_SIZE)];
            task.chunks = new ArrayList();
            for (long offset : offsets) {
                task.chunks.add(new ChunkUploader(task, task.file, offset, CHUNK_SIZE, (int) (offset / CHUNK_SIZE)));
            }
            for (Object uploader : task.chunks) {
                ((ChunkUploader) uploader).uploadChunk();
            }
        } catch (Exception e) {
            task.notifier.onFeedbackFailed(10003, "fbId " + task.feedbackId + ", " + e);
        }
    }

    /**
     * Type 4: the slice is done; its buffer goes back to the pool and its uploader stops waiting.
     */
    public void finishChunk(boolean success) {
        ChunkInfo info = (ChunkInfo) this.payload;
        if (info.data.length == CHUNK_SIZE) {
            ((Stack) UploadTask.bufferPool.target).push(info.data);
        }
        int index = info.uploader.index;
        if (info.task.chunkDone != null) {
            info.task.chunkDone[index] = success;
        }
        info.task.onChunkDone(success);
        info.uploader.latch.countDown();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (this.type == 2) {
            ((TaggedAdapter) ((MultiTypeWrapper) this.payload).target).finishChunk(false);
            return;
        }
        ((UploadRequest) this.payload).handler.post(new BoosterTask(this, 2, e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (this.type == 2) {
            boolean success = response.isSuccessful();
            response.close();
            ((TaggedAdapter) ((MultiTypeWrapper) this.payload).target).finishChunk(success);
            return;
        }
        ((UploadRequest) this.payload).handler.post(new BoosterTask(this, call, response));
    }
}
