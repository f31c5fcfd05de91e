package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver a ReceiverMenuHelper registers: each broadcast it gets runs the helper's action.
 */
public final class ActionReceiver extends BroadcastReceiver {
    private final ReceiverMenuHelper helper;

    public ActionReceiver(ReceiverMenuHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        helper.onAction();
    }
}
