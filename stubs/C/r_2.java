// Stand-in for AndroidX core's NotificationCompat builder helpers (internal, not public API of the
// served AAR): each passes its value to the platform Notification.Builder.
package C;

import android.app.Notification;

public final class r_2 {
    private r_2() {
    }

    public static void e(Notification.Builder b, CharSequence[] history) {
        b.setRemoteInputHistory(history);
    }
}
