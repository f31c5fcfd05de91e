/*
 * Collects one-line static wrappers over platform APIs. They build ImageReaders with fixed format,
 * image count and usage, create and fill WindowInsets builders, and hide a surface. Others mark a
 * VPN as unmetered and save a CoordinatorLayout's styleable attribute data.
 */
package app.coordinator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.media.ImageReader;
import android.net.VpnService;
import android.util.AttributeSet;
import android.view.SurfaceControl;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class ViewCompatHelper {

    public static void noOp() {
    }

    /**
     * Tells the system that the VPN's network is not metered.
     */
    public static void disableMetered(VpnService.Builder builder) {
        builder.setMetered(false);
    }

    /**
     * The two private readers differ only in their maximum image count, 4 versus 7; the third
     * argument is the format and the last the usage flags.
     */
    public static ImageReader createPrivateImageReader(int width, int height) {
        return ImageReader.newInstance(width, height, 34, 4, 256L);
    }

    public static ImageReader createLargePrivateImageReader(int width, int height) {
        return ImageReader.newInstance(width, height, 34, 7, 256L);
    }

    /**
     * Holds at most 3 images, with a different format and usage value from the two readers above.
     */
    public static ImageReader createRgbaImageReader(int width, int height) {
        return ImageReader.newInstance(width, height, 1, 3, 768L);
    }

    /**
     * Only the bottom side is set, e.g. bottom 48 gives left, top and right of 0.
     */
    public static Insets bottomInsets(int bottom) {
        return Insets.of(0, 0, 0, bottom);
    }

    public static void hideSurface(SurfaceControl.Transaction transaction,
                                   SurfaceControl surfaceControl) {
        // This only records the change in the transaction; it takes effect when the caller applies
        // the transaction.
        transaction.setVisibility(surfaceControl, false);
    }

    public static void setSystemWindowInsets(
            WindowInsets.Builder builder,
            Insets insets
    ) {
        builder.setSystemWindowInsets(insets);
    }

    public static void setStableInsets(
            WindowInsets.Builder builder,
            Insets insets
    ) {
        builder.setStableInsets(insets);
    }

    public static WindowInsets.Builder newInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder copyInsetsBuilder(
            WindowInsets windowInsets
    ) {
        // Starts from a copy of the given insets' values, so callers can replace single inset
        // types.
        return new WindowInsets.Builder(windowInsets);
    }

    public static void saveStyleableAttributes(
            CoordinatorLayout coordinatorLayout,
            Context context,
            int[] styleable,
            AttributeSet attrs,
            TypedArray tintTypedArray
    ) {
        // The fixed number is passed as the default style attribute and 0 as the default style
        // resource.
        coordinatorLayout.saveAttributeDataForStyleable(
                context,
                styleable,
                attrs,
                tintTypedArray,
                2130968842,
                0
        );
    }
}
