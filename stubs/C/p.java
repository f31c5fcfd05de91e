// Stand-in for AndroidX core's NotificationCompat builder helpers (internal, not public API of the
// served AAR): each passes its value to the platform Notification.Builder.
package C;

import android.app.Notification;
import android.media.AudioAttributes;
import android.net.Uri;

public final class p {
    private p() {
    }

    public static void a(Notification.Builder b, String person) {
        b.addPerson(person);
    }

    public static void b(Notification.Builder b, String category) {
        b.setCategory(category);
    }

    public static void c(Notification.Builder b, int color) {
        b.setColor(color);
    }

    public static void d(Notification.Builder b, Notification publicVersion) {
        b.setPublicVersion(publicVersion);
    }

    public static void e(Notification.Builder b, Uri sound, AudioAttributes attributes) {
        b.setSound(sound, attributes);
    }

    public static void f(Notification.Builder b, int visibility) {
        b.setVisibility(visibility);
    }
}
