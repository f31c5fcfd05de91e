package app.view;

import android.content.ClipData;
import android.view.ContentInfo;

/**
 * Read access to a piece of content handed to a view (a paste or drop): its clip, flags and
 * source, and the platform ContentInfo it wraps.
 */
public interface ContentInfoWrapper {
    ClipData getClip();

    int getFlags();

    int getSource();

    ContentInfo getContentInfo();
}
