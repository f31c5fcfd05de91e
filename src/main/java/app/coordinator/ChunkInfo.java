package app.coordinator;

import java.io.File;

import log.upload.ChunkUploader;
import log.upload.UploadTask;

/**
 * One slice in flight: its task, file, buffer and the uploader waiting for it.
 */
public final class ChunkInfo {
    public UploadTask task;
    public File file;
    public byte[] data;
    public ChunkUploader uploader;
}
