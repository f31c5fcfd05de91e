// Stand-in for AndroidX core's NotificationCompat builder helpers (internal, not public API of the
// served AAR): each passes its value to the platform Notification.Builder.
package C;

import android.app.Notification;
import android.graphics.drawable.Icon;

public final class q_2 {
    private q_2() {
    }

    public static void b(Notification.Builder b, Icon largeIcon) {
        b.setLargeIcon(largeIcon);
    }
}
