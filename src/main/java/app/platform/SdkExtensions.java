package app.platform;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/** The SDK extension versions BuildVersion looks up (SDK 30 and later only). */
public final class SdkExtensions {
    public static final SdkExtensions instance = new SdkExtensions();

    public final Map<Integer, Integer> versions = new HashMap<>();

    /** Records and returns the device's version of the given extension. */
    public int register(int extension) {
        int version = Build.VERSION.SDK_INT >= 30 ? android.os.ext.SdkExtensions.getExtensionVersion(extension) : 0;
        versions.put(extension, version);
        return version;
    }
}
