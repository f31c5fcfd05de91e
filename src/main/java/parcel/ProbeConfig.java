/*
 * Rebuilds a metric struct from a Parcel. The kind picks which empty struct to make, then a
 * TaggedAdapter over the parcel's byte array fills it from the wire fields. Any kind other than
 * 17, 18 or 19 yields MetricReport, both in createFromParcel and in newArray.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.metrics2.MetricRecord;
import app.metrics2.MetricReport;
import app.metrics2.NameValuePair;
import app.metrics2.NamedDoubleValue;

import wire.TaggedAdapter;
import wire.WireStruct;

/**
 * Parcelable.Creator of the metric wire structs, by kind: 17 NameValuePair, 18 NamedDoubleValue,
 * 19 MetricRecord, 20 MetricReport. The parcel holds the struct's wire bytes as one byte array.
 */
public final class ProbeConfig implements Parcelable.Creator {
    public final int kind;

    public ProbeConfig(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        WireStruct struct;
        switch (kind) {
            case 17: struct = new NameValuePair(); break;
            case 18: struct = new NamedDoubleValue(); break;
            case 19: struct = new MetricRecord(); break;
            default: struct = new MetricReport(); break;
        }
        // createByteArray reads a length-prefixed array, so the parcel must hold the struct's
        // bytes as written by writeByteArray.
        struct.readFrom(new TaggedAdapter(parcel.createByteArray()));
        return struct;
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 17: return new NameValuePair[size];
            case 18: return new NamedDoubleValue[size];
            case 19: return new MetricRecord[size];
            default: return new MetricReport[size];
        }
    }
}
