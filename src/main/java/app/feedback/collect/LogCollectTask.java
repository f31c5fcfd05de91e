package app.feedback.collect;

import app.feedback.api.ProbeListener;
import app.feedback.model.ClientCommand;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

import logs.LogFilter;

import log.upload.UploadTask;

/**
 * Supplementary log upload for one feedback id: once the server has the device details, it
 * starts an UploadTask, which collects the asked logs and uploads them.
 */
public final class LogCollectTask implements ProbeListener {
    public final String fbId;
    public final String appId;
    public final long beginTime;
    public final long endTime;
    public final long maxFileSize;
    public final ClientCommand command;

    public LogCollectTask(String fbId, String appId, long beginTime, long endTime, long maxFileSize, ClientCommand command) {
        this.fbId = fbId;
        this.appId = appId;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.maxFileSize = maxFileSize;
        this.command = command;
    }

    @Override
    public void onResponse(String body) {
        UploadTask task = new UploadTask(0, beginTime, endTime, maxFileSize, appId, fbId, null);
        task.command = command;
        task.execute();
    }

    /**
     * Zips the logs of the asked time range (epoch ms; the command's times, when set, replace the
     * given ones) that match the command's prefixes and suffixes, as AppUtils collects them; past
     * maxFileSize (when above 0) the zip is made again from the files that fit. Null when there is
     * nothing to zip.
     */
    public static File collect(String appId, String fbId, long beginTime, long endTime, long maxFileSize, ClientCommand command) {
        if (command != null && command.beginTime > 0) {
            beginTime = command.beginTime;
        }
        if (command != null && command.endTime > 0) {
            endTime = command.endTime;
        }
        LogFilter filter = command == null ? null : new LogFilter(command.prefixes, command.suffixes);
        ArrayList<File> files = AppUtils.collectLogFiles(appId, beginTime, endTime, true, null, null, filter);
        File zip = files == null ? null : AppUtils.zipFiles(appId, files, fbId);
        if (zip != null && maxFileSize > 0 && zip.length() > maxFileSize) {
            zip = AppUtils.zipFiles(appId, AppUtils.filterByZipEntries(zip, maxFileSize, files), fbId);
        }
        return zip;
    }
}
