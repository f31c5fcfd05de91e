/*
 * A Binder that hands clients the BoosterService it wraps, through the public service field.
 */
package app.booster;

import android.os.Binder;

import com.zaldetro.booster.sdk.BoosterService;

public final class BoosterBinder extends Binder {
    public final BoosterService service;

    public BoosterBinder(BoosterService boosterService) {
        this.service = boosterService;
    }
}
