/*
 * Immutable pair of an activity result code and an optional Intent that can cross a Parcel;
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package app.result;

import parcel.ParcelCreator;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class ActivityResult implements Parcelable {
    public static final Creator<ActivityResult> CREATOR = new ParcelCreator(10);
    public final Intent data;
    public final int resultCode;

    public ActivityResult(int i, Intent intent) {
        this.resultCode = i;
        this.data = intent;
    }

    @Override
    public final int describeContents() {
        return 0;
    }
    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.resultCode);
        Intent intent = this.data;
        // A 0/1 presence flag comes before the Intent so the reading constructor knows whether an
        // Intent body follows; a null data writes only the flag.
        parcel.writeInt(intent == null ? 0 : 1);
        if (intent != null) {
            intent.writeToParcel(parcel, i);
        }
    }

    @Override
    public final String toString() {
        StringBuilder t = new StringBuilder("ActivityResult{resultCode=");
        // -1 prints RESULT_OK and 0 prints RESULT_CANCELED; any other code, for example 3, prints
        // as the number.
        t.append(this.resultCode != -1 ? this.resultCode != 0 ? String.valueOf(this.resultCode) : "RESULT_CANCELED" : "RESULT_OK").append(", data=");
        t.append(this.data);
        t.append('}');
        return t.toString();
    }

    public ActivityResult(Parcel parcel) {
        this.resultCode = parcel.readInt();
        this.data = parcel.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(parcel);
    }
}
