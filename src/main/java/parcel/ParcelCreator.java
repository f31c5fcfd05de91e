package parcel;

import app.result.ActivityResult;
import app.result.IntentSenderRequest;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator shared by several classes; the kind picks the class: 10 ActivityResult,
 * 11 IntentSenderRequest. Each reads the fields in the order its writeToParcel writes them.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        if (this.kind == 10) {
            return new ActivityResult(parcel);
        }
        ClassLoader loader = IntentSenderRequest.class.getClassLoader();
        IntentSender sender = parcel.readParcelable(loader);
        Intent fillIn = parcel.readParcelable(loader);
        return new IntentSenderRequest(sender, fillIn, parcel.readInt(), parcel.readInt());
    }

    @Override
    public final Object[] newArray(int size) {
        return this.kind == 10 ? new ActivityResult[size] : new IntentSenderRequest[size];
    }
}
