// Stand-in for AndroidX core's NotificationCompat builder helpers (internal, not public API of the
// served AAR): each passes its value to the platform Notification.Builder.
package C;

import android.app.Notification;
import android.content.Context;

public final class s_2 {
    private s_2() {
    }

    public static Notification.Builder a(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static void b(Notification.Builder b, int badgeIconType) {
        b.setBadgeIconType(badgeIconType);
    }

    public static void d(Notification.Builder b, int groupAlertBehavior) {
        b.setGroupAlertBehavior(groupAlertBehavior);
    }

    public static void e(Notification.Builder b, CharSequence settingsText) {
        b.setSettingsText(settingsText);
    }

    public static void f(Notification.Builder b, String shortcutId) {
        b.setShortcutId(shortcutId);
    }

    public static void g(Notification.Builder b, long timeoutAfter) {
        b.setTimeoutAfter(timeoutAfter);
    }
}
