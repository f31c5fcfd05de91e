// Stand-in for AndroidX core's NotificationCompat builder helpers (internal, not public API of the
// served AAR): each passes its value to the platform Notification.Builder.
package C;

import android.app.Notification;

public final class t_2 {
    private t_2() {
    }

    public static void a(Notification.Builder b, boolean allowed) {
        b.setAllowSystemGeneratedContextualActions(allowed);
    }

    public static void b(Notification.Builder b, Notification.BubbleMetadata metadata) {
        b.setBubbleMetadata(metadata);
    }
}
