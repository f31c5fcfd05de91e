package app.feedback.collect;

import app.feedback.SetupListener;
import app.feedback.api.ProbeListener;
import app.feedback.model.ClientCommand;
import app.feedback.util.FeedbackUtils;
import app.feedback.util.KeyedExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
     * Zips the files of the setup's log folder that match the command's prefixes and suffixes
     * and were last changed in the time range (epoch ms; the command's times, when set, replace
     * the given ones) into fbId.zip, leaving out files once the zip would pass maxFileSize (when
     * above 0).
     */
    public static File collect(String appId, String fbId, long beginTime, long endTime, long maxFileSize, ClientCommand command) throws IOException {
        SetupListener setup = (SetupListener) KeyedExecutor.forKey(appId).requireFeedbackManager();
        if (command != null && command.beginTime > 0) {
            beginTime = command.beginTime;
        }
        if (command != null && command.endTime > 0) {
            endTime = command.endTime;
        }
        File outDir = new File(FeedbackUtils.appContext.getCacheDir(), "feedback");
        outDir.mkdirs();
        File zip = new File(outDir, fbId + ".zip");
        File[] files = setup.config.logFolderPath == null ? null : new File(setup.config.logFolderPath).listFiles();
        List<File> chosen = new ArrayList<>();
        long total = 0;
        for (File file : files == null ? new File[0] : files) {
            long changed = file.lastModified();
            if (file.isFile() && matches(file.getName(), command) && changed >= beginTime
                    && (endTime <= 0 || changed <= endTime)
                    && (maxFileSize <= 0 || total + file.length() <= maxFileSize)) {
                total += file.length();
                chosen.add(file);
            }
        }
        // With nothing to send the file stays empty, as a zip needs at least one entry.
        if (chosen.isEmpty()) {
            new FileOutputStream(zip).close();
            return zip;
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : chosen) {
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        }
        return zip;
    }

    private static boolean matches(String name, ClientCommand command) {
        boolean prefix = command == null || command.prefixes == null || command.prefixes.isEmpty();
        boolean suffix = command == null || command.suffixes == null || command.suffixes.isEmpty();
        for (int i = 0; !prefix && i < command.prefixes.size(); i++) {
            prefix = name.startsWith(command.prefixes.get(i));
        }
        for (int i = 0; !suffix && i < command.suffixes.size(); i++) {
            suffix = name.endsWith(command.suffixes.get(i));
        }
        return prefix && suffix;
    }
}
