// Stand-in for AndroidX core's NotificationCompat builder helpers (internal, not public API of the
// served AAR): each passes its value to the platform Notification.Builder.
package C;

import android.app.Notification;

public final class o_2 {
    private o_2() {
    }

    public static void g(Notification.Builder b, String group) {
        b.setGroup(group);
    }

    public static void h(Notification.Builder b, boolean summary) {
        b.setGroupSummary(summary);
    }

    public static void i(Notification.Builder b, boolean localOnly) {
        b.setLocalOnly(localOnly);
    }

    public static void j(Notification.Builder b, String sortKey) {
        b.setSortKey(sortKey);
    }
}
