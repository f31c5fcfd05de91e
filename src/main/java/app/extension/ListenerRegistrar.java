package app.extension;

import android.app.Activity;

import app.windowlayout.ListenerSubscription;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

/**
 * Registers a callback for an activity's window layout info on a window extension object that is
 * known only by reflection; the subscription removes it again.
 */
public interface ListenerRegistrar {
    ListenerSubscription registerWindowLayoutListener(Object extension, KClass classToken, Activity activity,
            Function1 callback);
}
