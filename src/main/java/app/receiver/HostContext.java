package app.receiver;

import android.content.Context;

/**
 * The host a ReceiverMenuHelper registers its receiver on.
 */
public class HostContext {
    public final Context context;

    public HostContext(Context context) {
        this.context = context;
    }
}
