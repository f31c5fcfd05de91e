/*
 * Parcelable request that wraps an IntentSender with an optional fill-in Intent, a flags mask and
 * flag values, and writes them to a Parcel in a fixed order.
 */
package app.result;

import parcel.ParcelCreator;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

public final class IntentSenderRequest implements Parcelable {
    public static final Creator<IntentSenderRequest> CREATOR = new ParcelCreator(11);
    public final Intent fillInIntent;
    public final int flagsMask;
    public final int flagsValues;
    public final IntentSender intentSenderRequest;

    public IntentSenderRequest(IntentSender intentSender, Intent intent, int i, int i2) {
        // Rejects a null sender up front; fillInIntent may be null.
        Intrinsics.checkNotNullParameter(intentSender, "intentSender");
        this.intentSenderRequest = intentSender;
        this.fillInIntent = intent;
        this.flagsMask = i;
        this.flagsValues = i2;
    }

    @Override
    public final int describeContents() {
        return 0;
    }
    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "dest");
        // Order matters: the sender, fill-in Intent, mask and values must be read back in this
        // same sequence.
        parcel.writeParcelable(this.intentSenderRequest, i);
        parcel.writeParcelable(this.fillInIntent, i);
        parcel.writeInt(this.flagsMask);
        parcel.writeInt(this.flagsValues);
    }
}
