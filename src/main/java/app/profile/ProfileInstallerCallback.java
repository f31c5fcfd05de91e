/*
 * Implements several callback interfaces in one class whose behaviour is set by the integer mode
 * fixed at construction. Profile-installer results and diagnostics become log messages unless mode
 * is 2. Preference summaries come from an edit-text preference in mode 0 and from a list
 * preference in any other mode. Static helpers report download, unzip and load failures to the
 * booster manager and the error log, posting a debug event on the main handler first when debug is
 * on. It also lazily creates the shared preference store and builds a two-point line path.
 */
package app.profile;

import android.content.Context;
import android.graphics.Path;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import app.installer.ProfileCallback;

import app.booster.ActionTask;
import app.booster.BoosterManager;

import engine.ExceptionEvent;

import java.io.Serializable;

import app.menu.MenuContainer;
import app.menu.MenuListener;

import app.display.MenuCallback;

import app.store.PreferenceStore;

public final class ProfileInstallerCallback implements ProfileCallback, MenuListener, MenuCallback {
    public static ProfileInstallerCallback defaultInstance;
    public static ProfileInstallerCallback fallbackInstance;
    public final int mode;

    @Override
    public Bundle notifyResult() {
        Bundle bundle = new Bundle();
        // The bundle's only entry is the display-mode key set to 0, and a new bundle is built on
        // every call.
        bundle.putInt("androidx.browser.trusted.displaymode.KEY_ID", 0);
        return bundle;
    }

    public PreferenceStore getProfileManager(Context context) {
        synchronized (this) {
            // Fast path: a store that already exists is returned without building another.
            PreferenceStore profileManager = PreferenceStore.instance;
            if (profileManager != null) {
                return profileManager;
            }
            PreferenceStore profileManager2;
            synchronized (this) {
                profileManager2 = PreferenceStore.instance;
                if (profileManager2 == null) {
                    // The store is built from the caller's context only on the first call, so
                    // later calls ignore their context argument.
                    profileManager2 = new PreferenceStore(context);
                    PreferenceStore.instance = profileManager2;
                }
            }
            return profileManager2;
        }
    }

    public static void reportDownloadFailed(Exception e) {
        BoosterManager boosterManager;
        boosterManager = BoosterManager.INSTANCE;
        // The debug event is posted to the main handler before the failure is reported, and only
        // when debug mode is on.
        if (BoosterManager.isDebug) {
            BoosterManager.getMainHandler().post(new ExceptionEvent(e, 1));
        }
        // The numeric code and message go to the manager's start-failure handler, and each report
        // method passes its own code.
        boosterManager.onStartFailed(10010, "Zip file download failed: " + e);
        String concat = "SetupCallback onDownloadFailed! " + e;
        Intrinsics.checkNotNullParameter(concat, "msg");
        Log.e("AcmeAccel", concat);
    }

    public static void reportUnzipFailed(Exception e) {
        BoosterManager boosterManager;
        boosterManager = BoosterManager.INSTANCE;
        if (BoosterManager.isDebug) {
            BoosterManager.getMainHandler().post(new ActionTask(7));
        }
        boosterManager.onStartFailed(10012, "Zip file unzip error: " + e);
        // Unlike the other two reports, this log line leaves out the exception text.
        Log.e("AcmeAccel", "SetupCallback onUnzipFailed!");
    }

    public static void reportLoadFailed(Exception e) {
        BoosterManager boosterManager;
        boosterManager = BoosterManager.INSTANCE;
        if (BoosterManager.isDebug) {
            BoosterManager.getMainHandler().post(new ExceptionEvent(e, 0));
        }
        boosterManager.onStartFailed(10020, "so load failed: " + e);
        String concat = "SetupCallback onLoadFailed! " + e;
        Intrinsics.checkNotNullParameter(concat, "msg");
        Log.e("AcmeAccel", concat);
    }

    private final void skipResult(int i, Serializable data) {
    }

    public static Path setNightMode(float f, float f2, float f3, float f4) {
        // Holds one straight segment from (f, f2) to (f3, f4); for example, (0, 0, 10, 5) gives a
        // line from the origin to (10, 5).
        Path path = new Path();
        path.moveTo(f, f2);
        path.lineTo(f3, f4);
        return path;
    }

    private final void skipDiagnostic() {
    }

    public ProfileInstallerCallback(int i) {
        this.mode = i;
    }

    public ProfileInstallerCallback(RecyclerView recyclerView) {
        this.mode = 6;
    }

    @Override
    public boolean onOpenSubMenu(MenuContainer menu) {
        // Always reports the submenu as not handled here.
        return false;
    }

    @Override
    public void onCloseMenu(MenuContainer menu, boolean allMenusClosing) {
    }

    @Override
    public void setDefaultNightMode(int i, Serializable data) {
        // Mode 2 drops every result without logging; all other modes log it.
        switch (this.mode) {
            case 2:
                break;
            default:
                // Codes not listed, such as 9, keep the empty string and are still logged at debug
                // level.
                String str = "";
                switch (i) {
                    case 1:
                        str = "RESULT_INSTALL_SUCCESS";
                        break;
                    case 2:
                        str = "RESULT_ALREADY_INSTALLED";
                        break;
                    case 3:
                        str = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case 4:
                        str = "RESULT_NOT_WRITABLE";
                        break;
                    case 5:
                        str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case 6:
                        str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case 7:
                        str = "RESULT_IO_EXCEPTION";
                        break;
                    case 8:
                        str = "RESULT_PARSE_EXCEPTION";
                        break;
                    case 10:
                        str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case 11:
                        str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                }
                // Error results carry the causing Throwable.
                if (i != 6 && i != 7 && i != 8) {
                    Log.d("ProfileInstaller", str);
                    return;
                }
                // Here data must be a Throwable or null, or the cast throws; for example, code 7
                // logs RESULT_IO_EXCEPTION at error level with that throwable attached.
                Log.e("ProfileInstaller", str, (Throwable) data);
                return;
        }
    }

    public CharSequence getSummary(Preference preference) {
        switch (this.mode) {
            case 0:
                EditTextPreference editTextPreference = (EditTextPreference) preference;
                // An empty value shows the "not set" string resource, any other value itself.
                // The cast throws if the preference is of another type.
                return TextUtils.isEmpty(editTextPreference.getText()) ? editTextPreference.getContext().getString(2131755151) : editTextPreference.getText();
            default:
                // Any mode other than 0 treats the preference as a list preference and shows the
                // label of its selected entry.
                ListPreference listPreference = (ListPreference) preference;
                return TextUtils.isEmpty(listPreference.getEntry()) ? listPreference.getContext().getString(2131755151) : listPreference.getEntry();
        }
    }

    @Override
    public void onDiagnostic() {
        switch (this.mode) {
            case 2:
                break;
            default:
                // As with results, mode 2 suppresses this message.
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                break;
        }
    }
}
