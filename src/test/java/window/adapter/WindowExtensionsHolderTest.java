/*
 * Checks that window layout info published through the window extensions reaches the AndroidX
 * window layer by two paths: the cached WindowBackend's registered consumer and the window info
 * tracker's flow. The test places a half-opened vertical fold across the middle of the activity
 * window, publishes it and compares what each path delivers. Unregistering the consumer must stop
 * further deliveries to it.
 */
package window.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;

import androidx.window.extensions.layout.DeviceWindowLayout;
import androidx.window.extensions.layout.DisplayFeature;
import androidx.window.extensions.layout.FoldingFeature;
import androidx.window.layout.WindowLayoutInfo;
import androidx.window.layout.WindowMetricsCalculatorCompat;
import androidx.window.layout.adapter.WindowBackend;
import androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindowExtensionsHolderTest {
    @Test
    public void layoutFromTheExtensionsReachesTheRegisteredConsumer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Rect window = WindowMetricsCalculatorCompat.INSTANCE.computeCurrentWindowMetrics(activity).getBounds();
        // A zero-width rect at the window's horizontal centre, spanning its full height, describes
        // a vertical fold.
        Rect fold = new Rect(window.centerX(), window.top, window.centerX(), window.bottom);
        DeviceWindowLayout device = DeviceWindowLayout.INSTANCE;
        // Starting from an empty layout makes the first delivery after registration known.
        device.setWindowLayoutInfo(new androidx.window.extensions.layout.WindowLayoutInfo(Collections.emptyList()));

        // extensionsCache holds the backend built once; it must be the API 2 extension backend for
        // the assertions that follow to apply.
        WindowBackend backend = (WindowBackend) WindowExtensionsHolder.extensionsCache.getValue();
        assertTrue(backend instanceof ExtensionWindowBackendApi2);
        List<WindowLayoutInfo> got = new ArrayList<>();
        androidx.core.util.Consumer<WindowLayoutInfo> consumer = got::add;
        // Runnable::run delivers callbacks on the calling thread, so got is filled before each
        // setWindowLayoutInfo returns; registration delivers the current empty layout at once, and
        // the fold update is the second delivery.
        backend.registerLayoutChangeCallback(activity, Runnable::run, consumer);
        List<DisplayFeature> features = List.of(new FoldingFeature(fold, FoldingFeature.TYPE_FOLD, FoldingFeature.STATE_HALF_OPENED));
        device.setWindowLayoutInfo(new androidx.window.extensions.layout.WindowLayoutInfo(features));
        assertEquals(2, got.size());
        assertTrue(got.get(0).getDisplayFeatures().isEmpty());
        androidx.window.layout.FoldingFeature feature = (androidx.window.layout.FoldingFeature) got.get(1).getDisplayFeatures().get(0);
        assertEquals(fold, feature.getBounds());
        assertEquals(androidx.window.layout.FoldingFeature.State.HALF_OPENED, feature.getState());

        // After unregistering, a further update leaves the count at 2.
        backend.unregisterLayoutChangeCallback(consumer);
        device.setWindowLayoutInfo(new androidx.window.extensions.layout.WindowLayoutInfo(Collections.emptyList()));
        assertEquals(2, got.size());

        // the tracker handed out for the app reads the same layout
        device.setWindowLayoutInfo(new androidx.window.extensions.layout.WindowLayoutInfo(features));
        List<Object> seen = new ArrayList<>();
        // Collects the tracker's flow on the unconfined dispatcher; idling the main looper lets it
        // emit, and the job is cancelled before comparing so no later update can be added.
        Job job = FlowKt.launchIn(FlowKt.onEach(WindowExtensionsHolder.getWindowInfo(activity).windowLayoutInfo(activity),
                (value, cont) -> {
                    seen.add(value);
                    return Unit.INSTANCE;
                }), CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined()));
        shadowOf(Looper.getMainLooper()).idle();
        job.cancel(null);
        // The flow emits only the current fold layout, equal to the one the consumer received.
        assertEquals(List.of(got.get(1)), seen);
    }
}
