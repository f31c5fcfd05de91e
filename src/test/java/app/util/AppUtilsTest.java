/*
 * Exercises a broad set of AppUtils helpers, from URL, color and range utilities to coroutine,
 * timeout-queue, permission, file, zip and log-collection code, each using the Robolectric
 * Application as its context. Several tests set shared static state before use: the cached process
 * name, the feedback app context and the "apputils" executor entry. The timeout-queue test swaps
 * the queue head under the queue's lock and puts the original head back afterwards.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import timeout.TimeoutQueue;
import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Process;
import app.callback.BinaryFunction;
import app.feedback.SetupListener;
import app.feedback.util.FeedbackUtils;
import app.feedback.util.KeyedExecutor;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import job.ScopedJob;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Reflection;
import logging.LogConfig;
import okhttp3.HttpUrl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void computesUrlPathColorsBoxingAndRanges() {
        // Scheme, host, port and fragment are dropped while the percent escapes in path and query
        // stay encoded; a URL with no path yields "/".
        assertEquals("/a/b%20c?x=1%202", AppUtils.getUrlPathAndQuery(HttpUrl.get("http://h:8080/a/b%20c?x=1%202#f")));
        assertEquals("/", AppUtils.getUrlPathAndQuery(HttpUrl.get("https://h")));
        // Black at half its alpha over white; at full alpha black covers it.
        assertEquals(0xFF7F7F7F, AppUtils.compositeColor(0xFFFFFFFF, 0xFF000000, 0.5F));
        assertEquals(0xFF000000, AppUtils.compositeColor(0xFFFFFFFF, 0xFF000000, 1F));
        // A Kotlin class for the primitive int maps to the boxed Integer, and a reference type
        // such as String maps to itself.
        assertSame(Integer.class, AppUtils.getBoxedJavaClass(Reflection.getOrCreateKotlinClass(int.class)));
        assertSame(String.class, AppUtils.getBoxedJavaClass(Reflection.getOrCreateKotlinClass(String.class)));
        try {
            // Here fromIndex -1 is also greater than toIndex -2, yet an IndexOutOfBoundsException
            // is expected, so the bounds check comes before the order check.
            AppUtils.checkRangeBounds(-1, -2, 10);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        try {
            AppUtils.checkRangeBounds(5, 3, 10);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("fromIndex: 5 > toIndex: 3", e.getMessage());
        }
    }

    /**
     * Records the value it is resumed with; the value "none" means it has not been resumed.
     */
    private static final class Caller implements Continuation<Object> {
        Object result = "none";

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            this.result = result;
        }
    }

    @Test
    public void runsCoroutineBlockAtOnceOrAfterItResumes() {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // The job is the block's receiver (its scope) and its continuation.
        BinaryFunction value = (receiver, job) -> receiver == job ? "done" : "wrong";
        ScopedJob first = new ScopedJob(new Caller());
        // A block that returns at once gives its value straight to the caller.
        assertEquals("done", AppUtils.runCoroutineBlocking(first, first, value));

        BinaryFunction throwing = (receiver, job) -> {
            throw new IllegalStateException("boom");
        };
        // An exception thrown by the block propagates out of runCoroutineBlocking unchanged.
        try {
            ScopedJob failing = new ScopedJob(new Caller());
            AppUtils.runCoroutineBlocking(failing, failing, throwing);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("boom", e.getMessage());
        }

        // A suspended block completes the job when it resumes it; the caller gets the value then.
        Caller caller = new Caller();
        ScopedJob job = new ScopedJob(caller);
        assertSame(suspended, AppUtils.runCoroutineBlocking(job, job, (receiver, j) -> suspended));
        assertEquals("none", caller.result);
        job.resumeWith("late");
        assertEquals("late", caller.result);

        // With a child still running, the job completes when the child finishes.
        Caller parentCaller = new Caller();
        ScopedJob parent = new ScopedJob(parentCaller);
        parent.childStarted();
        // While a child is running, even a block that returns "done" at once yields the suspended
        // marker, and "done" reaches the caller only on childFinished.
        assertSame(suspended, AppUtils.runCoroutineBlocking(parent, parent, value));
        assertEquals("none", parentCaller.result);
        parent.childFinished();
        assertEquals("done", parentCaller.result);
    }

    @Test
    public void awaitNextNodeTakesOnlyADueNode() throws Exception {
        // Holds the queue's lock for the whole test and installs a fresh head; the finally block
        // restores the original head before unlocking, so others using the queue see their list
        // again.
        TimeoutQueue.lock.lock();
        TimeoutQueue saved = TimeoutQueue.head;
        try {
            TimeoutQueue.head = new TimeoutQueue();
            TimeoutQueue due = new TimeoutQueue();
            TimeoutQueue later = new TimeoutQueue();
            // One node's deadline is already past and the next lies 5 ms ahead.
            due.timeoutAt = System.nanoTime() - 1;
            later.timeoutAt = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(5);
            TimeoutQueue.head.next = due;
            due.next = later;
            // Taking the due node unlinks it: head now points to the later node, and the taken
            // node's next is cleared.
            assertSame(due, AppUtils.awaitNextNode());
            assertSame(later, TimeoutQueue.head.next);
            assertNull(due.next);
            // The next node is not due yet: the wait ends and nothing is taken.
            assertNull(AppUtils.awaitNextNode());
            assertSame(later, TimeoutQueue.head.next);
        } finally {
            TimeoutQueue.head = saved;
            TimeoutQueue.lock.unlock();
        }
    }

    @Test
    public void checksPermissionThenItsAppOp() {
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        // Without the permission the result is -1 and once granted it is 0. With the permission
        // granted but the matching app op set to ignored it becomes -2, so a grant alone is not
        // enough.
        assertEquals(-1, AppUtils.checkAppPermission(app, permission));
        shadowOf(app).grantPermissions(permission);
        assertEquals(0, AppUtils.checkAppPermission(app, permission));
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_FINE_LOCATION, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(-2, AppUtils.checkAppPermission(app, permission));
    }

    @Test
    public void storesAppLocalesAndDropsAnEmptyRecord() {
        AppUtils.saveAppLocales(app, "en-US,fr-FR");
        assertEquals("en-US,fr-FR", AppUtils.loadAppLocales(app));
        // Saving an empty string removes the record file instead of writing an empty one, and
        // loading with no file gives an empty string.
        AppUtils.saveAppLocales(app, "");
        assertFalse(Arrays.asList(app.fileList()).contains("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file"));
        assertEquals("", AppUtils.loadAppLocales(app));
    }

    @Test
    public void copiesFilesAndKeepsZipEntriesWithinTheLimit() throws Exception {
        // Each call creates a new file in the cache directory, so two calls give different files.
        File font = AppUtils.createTempFontFile(app);
        assertEquals(app.getCacheDir(), font.getParentFile());
        assertNotEquals(font, AppUtils.createTempFontFile(app));
        // Returns true on success, and the file then holds exactly the stream's bytes.
        assertTrue(AppUtils.copyStreamToFile(font, new ByteArrayInputStream("font".getBytes())));
        assertArrayEquals("font".getBytes(), Files.readAllBytes(font.toPath()));

        File dir = Files.createTempDirectory("logs").toFile();
        File a = new File(dir, "a.log");
        File b = new File(dir, "b.log");
        File zip = new File(dir, "logs.zip");
        // Writes three 5000-byte zero entries; a.log and b.log match files in the list, while
        // x.log matches none.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"a.log", "x.log", "b.log"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(new byte[5000]);
            }
        }
        long first;
        try (ZipFile zipFile = new ZipFile(zip)) {
            // The first entry's compressed size sets the limit for the second filter call.
            first = zipFile.getEntry("a.log").getCompressedSize();
        }
        // sub/b.log is left out even though an entry is named b.log; with a limit far above the
        // zip's size, both a.log and b.log are kept.
        ArrayList<File> files = new ArrayList<>(Arrays.asList(a, b, new File(dir, "sub/b.log")));
        assertEquals(Arrays.asList(a, b), AppUtils.filterByZipEntries(zip, 100_000_000L, files));
        // The reserve is 204800 bytes here: the second entry crosses the mark and ends the scan.
        assertEquals(Arrays.asList(a), AppUtils.filterByZipEntries(zip, 204800L + first + 1, files));
    }

    @Test
    public void closeFinallyKeepsTheFirstFailure() {
        // Every call to close throws.
        Closeable failing = () -> {
            throw new IOException("close");
        };
        Exception cause = new Exception("first");
        // With a pending cause, the close failure is attached to it as suppressed and nothing is
        // thrown; with a null cause the close failure itself is thrown.
        AppUtils.closeFinally(failing, cause);
        assertEquals("close", cause.getSuppressed()[0].getMessage());
        try {
            AppUtils.closeFinally(failing, null);
            fail();
        } catch (Throwable e) {
            assertTrue(e instanceof IOException);
        }
    }

    @Test
    public void readsProcessNameSetsBaselinePaddingAndResolvesAttrs() throws Exception {
        // Clears the cached name so getProcessName must look it up and store it again; under
        // Robolectric the name equals the package name.
        AppUtils.processName = null;
        String name = AppUtils.getProcessName(app);
        assertEquals(name, AppUtils.processName);
        assertEquals(app.getPackageName(), name);

        android.widget.TextView view = new android.widget.TextView(app);
        int bottom = view.getPaint().getFontMetricsInt().bottom;
        // The bottom padding set is the requested distance minus the font's bottom metric, so
        // bottom + 7 gives 7.
        AppUtils.setLastBaselineBottom(view, bottom + 7);
        assertEquals(7, view.getPaddingBottom());

        // A theme attribute resolves to its resource id; a missing one names the view's class.
        view.getContext().setTheme(android.R.style.Theme_Material_Light);
        assertNotEquals(0, AppUtils.resolveViewId(android.R.attr.textAppearanceMedium, view));
        try {
            AppUtils.resolveViewId(com.dallevex.booster.game_booster_mobile.R.attr.layout_anchor, view);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("android.widget.TextView"));
        }
    }

    @Test
    public void collectsSortsZipsAndDedupesLogFiles() throws Exception {
        // Points the "apputils" key's feedback manager at a config whose log folder is a temp
        // directory, and sets the application context the log helpers read.
        File dir = Files.createTempDirectory("feedback").toFile();
        LogConfig config = new LogConfig('\0', 0);
        config.logFolderPath = dir.getPath();
        KeyedExecutor.forKey("apputils").feedbackManager = new SetupListener(config, null);
        FeedbackUtils.appContext = app;
        File old = new File(dir, "old.log");
        File recent = new File(dir, "new.log");
        File extra = Files.createTempFile("extra", ".txt").toFile();
        for (File file : new File[] {old, recent}) {
            Files.write(file.toPath(), file.getName().getBytes());
        }
        // Modification times of 1,000,000, 2,000,000 and 3,000,000 ms order the files old, extra,
        // recent, so newest first gives recent, extra, old.
        old.setLastModified(1_000_000L);
        extra.setLastModified(2_000_000L);
        recent.setLastModified(3_000_000L);

        // new.log comes twice (as extraFile and in the log folder) and is kept once; the missing
        // logs.xlog is dropped; newest first.
        assertEquals(Arrays.asList(recent, extra, old),
                AppUtils.collectLogFiles("apputils", 0L, 0L, true, extra.getPath(), recent.getPath(), null));
        // A window of 2,000,000 to 5,000,000 keeps extra and recent and drops old; extra sits
        // exactly on 2,000,000, so the lower bound is inclusive.
        assertEquals(Arrays.asList(recent, extra),
                AppUtils.collectLogFiles("apputils", 2_000_000L, 5_000_000L, true, extra.getPath(), null, null));
        // without external storage only the hysdk folder is missed
        FeedbackUtils.appContext = new android.content.ContextWrapper(app) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        };
        assertEquals(Arrays.asList(recent, extra),
                AppUtils.collectLogFiles("apputils", 2_000_000L, 5_000_000L, true, extra.getPath(), null, null));
        // Restores the real context before the zip and dedupe calls.
        FeedbackUtils.appContext = app;

        // The zip goes into the log folder as prefix plus "_logsZip.zip", with one entry per file
        // named by the file's own name and holding its bytes.
        File zip = AppUtils.zipFiles("apputils", new ArrayList<>(Arrays.asList(recent, old)), "a");
        assertEquals(new File(dir, "a_logsZip.zip"), zip);
        try (ZipFile zipFile = new ZipFile(zip)) {
            assertEquals("old.log", new String(zipFile.getInputStream(zipFile.getEntry("old.log")).readAllBytes()));
            assertEquals(2, zipFile.size());
        }
        // Null entries and repeats are dropped, and the order of first occurrences is kept.
        assertEquals(Arrays.asList(old, recent),
                AppUtils.dedupeFiles("apputils", new ArrayList<>(Arrays.asList(old, null, old, recent))));
    }
}
