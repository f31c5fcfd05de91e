/*
 * Uploads one slice of a log file. The constructor fixes the slice's place and size. uploadChunk()
 * reads those bytes, posts them with the task's fbId, md5, file size and start offset in the
 * query, and then blocks on a one-count latch until other code counts it down. The async callback
 * gets a ChunkInfo that carries the task, file, buffer and this uploader. If the task is already
 * cancelled, no file is read and no request is sent, but the method still waits on the latch.
 */
package log.upload;

import app.coordinator.ChunkInfo;
import app.coordinator.MultiTypeWrapper;

import app.feedback.util.FeedbackUtils;
import app.feedback.util.KeyedExecutor;
import app.feedback.util.TaggedAdapter;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ChunkUploader {

    public final long offset;
    public final File file;
    /**
     * Created with a count of 1, so a single countDown() releases the wait at the end of
     * uploadChunk().
     */
    public final CountDownLatch latch;
    public final int chunkSize;
    public final int index;
    public final UploadTask task;

    public ChunkUploader(UploadTask task, File file, long offset, int chunkSize, int index) {
        this.task = task;
        this.file = file;
        this.offset = offset;
        this.chunkSize = chunkSize;
        this.index = index;
        this.latch = new CountDownLatch(1);
    }

    /**
     * 上传一个切片
     */
    public final void uploadChunk() throws IOException {
        UploadTask uploadTask = this.task;
        File file = this.file;
        long offset = this.offset;
        long chunkSize = this.chunkSize;

        // cancelled is volatile on UploadTask, so a cancel set on another thread is seen here
        // before any I/O starts.
        if (!uploadTask.cancelled) {
            String md5 = uploadTask.md5;
            long fileSize = uploadTask.fileSize;

            String logName = uploadTask.logName;
            Gson gson = FeedbackUtils.gson;
            // The result is discarded, so the call only matters for what it does for this log
            // name.
            KeyedExecutor.forKey(logName).requireFeedbackManager();
            StringBuilder sb = new StringBuilder("https://logupload.example/uploadBinary?fbId=");
            sb.append(uploadTask.feedbackId);
            sb.append("&isReload=0&md5=");
            sb.append(md5);
            sb.append("&fileSize=");
            sb.append(fileSize);
            sb.append("&beginPos=");
            sb.append(offset);
            String url = sb.toString();

            byte buffer[];
            // Only slices of exactly 131072 bytes take a buffer from the shared pool's stack, and
            // a new one is made when the stack is empty; any other size gets a fresh array of that
            // size.
            if (chunkSize == 131072) {
                MultiTypeWrapper pool = UploadTask.bufferPool;
                Stack stack = (Stack) pool.target;
                if (stack.isEmpty()) {
                    buffer = new byte[131072];
                } else {
                    buffer = (byte[]) stack.pop();
                }
            } else{
                buffer = new byte[(int) chunkSize];
            }

            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
            int read;
            try {
                randomAccessFile.seek(offset);
                // A single read fills at most buffer.length bytes starting at offset; -1 means
                // offset is at or past the end of the file.
                read = randomAccessFile.read(buffer);
            } catch (Throwable th) {
                try {
                    randomAccessFile.close();
                } catch (Throwable suppressed) {
                    th.addSuppressed(suppressed);
                }
                throw th;
            }
            if (read != -1) {
                randomAccessFile.close();

                // Bundles what the completion callback needs, including this uploader, which holds
                // the latch.
                ChunkInfo chunkInfo = new ChunkInfo();
                chunkInfo.task = uploadTask;
                chunkInfo.file = file;
                chunkInfo.data = buffer;
                chunkInfo.uploader = this;

                TaggedAdapter tag = new TaggedAdapter(4, chunkInfo);

                MultiTypeWrapper resultWrapper = new MultiTypeWrapper(2, false);
                resultWrapper.target = tag;

                StringBuilder boundaryBuilder = new StringBuilder("===");
                boundaryBuilder.append(System.currentTimeMillis());
                boundaryBuilder.append("===");
                String boundary = boundaryBuilder.toString();
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                // Each request gets its own client, with 10 s connect, 15 s read and 10 s write
                // limits.
                clientBuilder.connectTimeout(10L, timeUnit);
                clientBuilder.readTimeout(15L, timeUnit);
                clientBuilder.writeTimeout(10L, timeUnit);
                OkHttpClient uploadClient = clientBuilder.build();
                String contentType = "multipart/form-data; boundary=" + boundary;

                MediaType mediaType = null;
                try {
                    mediaType = MediaType.get("application/octet-stream");
                } catch (IllegalArgumentException e) {
                }

                int length = buffer.length;
                long arraySize = buffer.length;
                long start = 0;
                long count = length;
                byte[] emptyBytes = new byte[0];
                // offset/count bounds check for the request body
                if ((start | count) < 0L || start > arraySize || arraySize - start < count) {
                    throw new ArrayIndexOutOfBoundsException();
                }
                RequestBody body = RequestBody.create(mediaType, buffer, (int) start, length);

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.addHeader("Content-Type", contentType);
                requestBuilder.url(FeedbackUtils.endpoint(url));
                requestBuilder.method("POST", body);

                // enqueue returns at once; the response reaches the adapter, which wraps the
                // ChunkInfo adapter, on an OkHttp thread.
                uploadClient.newCall(requestBuilder.build()).enqueue(new TaggedAdapter(2, resultWrapper));
            } else{
                randomAccessFile.close();
            }
        }

        try {
            // An interrupt is printed and the method returns without the latch being released; the
            // thread's interrupt flag is set again for the caller.
            this.latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

    }

}
