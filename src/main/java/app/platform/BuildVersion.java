/*
 * Answers whether the device runs Tiramisu or later, counting pre-release builds above level 32 by
 * their codename, and on class load registers four values with SdkExtensions.instance when SDK_INT
 * is at least 30.
 */
package app.platform;

import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public abstract class BuildVersion {
    static {
        int sdkInt = Build.VERSION.SDK_INT;
        SdkExtensions extensions = SdkExtensions.instance;
        if (sdkInt >= 30) {
            extensions.register(30);
        }
        if (sdkInt >= 30) {
            extensions.register(31);
        }
        if (sdkInt >= 30) {
            extensions.register(33);
        }
        if (sdkInt >= 30) {
            extensions.register(1000000);
        }
    }

    public static final boolean isTiramisuOrLater() {
        int sdkInt = Build.VERSION.SDK_INT;
        // Example: SDK 33 or higher returns true at once; SDK 32 with codename "Tiramisu"
        // upper-cases to "TIRAMISU", compares equal and returns true; codename "REL" or SDK below
        // 32 returns false.
        if (sdkInt < 33) {
            if (sdkInt >= 32) {
                String codename = Build.VERSION.CODENAME;
                Intrinsics.checkNotNullExpressionValue(codename, "CODENAME");
                // Pre-release builds report the upcoming version only through the codename.
                if (!"REL".equals(codename)) {
                    // Locale.ROOT keeps the case conversion independent of the device language.
                    Locale locale = Locale.ROOT;
                    String upper = codename.toUpperCase(locale);
                    Intrinsics.checkNotNullExpressionValue(upper, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                    String tiramisu = "Tiramisu".toUpperCase(locale);
                    Intrinsics.checkNotNullExpressionValue(tiramisu, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                    if (upper.compareTo(tiramisu) >= 0) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }
}
