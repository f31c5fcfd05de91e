/*
 * Checks that ProfileInstallerCallback logs each result code by its name under the
 * "ProfileInstaller" tag, at error level with the throwable's message when one is given and at
 * debug otherwise, and that mode 2 logs nothing. logs() flattens the captured entries to
 * "level:message[:cause]" strings for comparison.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProfileInstallerCallbackTest {
    private static List<String> logs() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ProfileInstaller")) {
            out.add(item.type + ":" + item.msg + (item.throwable == null ? "" : ":" + item.throwable.getMessage()));
        }
        return out;
    }

    @Test
    public void resultsAndDiagnosticsAreLoggedByLevelExceptInTheSilentMode() {
        ProfileInstallerCallback logging = new ProfileInstallerCallback(0);
        // Code 1 logs RESULT_INSTALL_SUCCESS, 7 logs RESULT_IO_EXCEPTION with its cause, and 9
        // logs an empty message at debug, as the expected list shows.
        logging.setDefaultNightMode(1, null);
        logging.setDefaultNightMode(7, new IOException("disk"));
        logging.setDefaultNightMode(9, null);
        logging.onDiagnostic();
        assertEquals(List.of(Log.DEBUG + ":RESULT_INSTALL_SUCCESS", Log.ERROR + ":RESULT_IO_EXCEPTION:disk",
                Log.DEBUG + ":", Log.DEBUG + ":DIAGNOSTIC_PROFILE_IS_COMPRESSED"), logs());

        ShadowLog.clear();
        // Built with mode 2, the same calls must leave the log empty.
        ProfileInstallerCallback silent = new ProfileInstallerCallback(2);
        silent.setDefaultNightMode(7, new IOException("disk"));
        silent.onDiagnostic();
        assertTrue(logs().isEmpty());
    }
}
