/*
 * A pair of strings stored under tags 0 and 1 of the tagged format, used as the element type for
 * the dimension and extra-log lists of MetricRecord. Besides reading and writing, it orders pairs
 * by name and then by value, and it compares and hashes on both strings.
 */
package app.metrics2;

import display.StructDisplayer;

import output.LogConfig;

import parcel.ProbeConfig;

import wire.TaggedAdapter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import wire.WireStruct;
import wire.WireUtil;

public final class NameValuePair extends WireStruct implements Comparable<Object>, Cloneable, Parcelable {
    public static final Parcelable.Creator<NameValuePair> CREATOR = new ProbeConfig(17);

    public String sName;

    public String sValue;

    public NameValuePair() {
        this.sName = "";
        this.sValue = "";
    }

    /**
     * Stores the given strings as they are, including null; a null field is then left out by
     * writeTo and makes compareTo throw.
     */
    public NameValuePair(String str, String str2) {
        this.sName = str;
        this.sValue = str2;
    }

    @Override // WireStruct
    public final void display(int i, StringBuilder sb) {
        StructDisplayer displayer = new StructDisplayer(i, sb);
        displayer.displayString(this.sName, "sName");
        displayer.displayString(this.sValue, "sValue");
    }

    @Override // WireStruct
    public final void readFrom(TaggedAdapter taggedAdapter) {
        this.sName = taggedAdapter.readString(0);
        this.sValue = taggedAdapter.readString(1);
    }

    @Override // WireStruct
    public final void writeTo(LogConfig logConfig) {
        // A null string is skipped, so a reader finds that tag absent.
        String str = this.sName;
        if (str != null) {
            logConfig.writeString(0, str);
        }
        String str2 = this.sValue;
        if (str2 != null) {
            logConfig.writeString(1, str2);
        }
    }

    public final Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        // Throws ClassCastException for anything that is not a NameValuePair.
        NameValuePair nameValuePair = (NameValuePair) obj;
        int[] iArr = new int[2];
        String str = this.sName;
        String str2 = nameValuePair.sName;
        int i = WireUtil.constant;
        // Both comparisons are computed up front; for example, names "a" and "a" with values "x"
        // and "y" give {0, negative}, so the loop returns the value comparison.
        iArr[0] = str.compareTo(str2);
        iArr[1] = this.sValue.compareTo(nameValuePair.sValue);
        // the first non-zero comparison decides
        int i2 = 0;
        int i3 = 0;
        while (i2 < 2) {
            int i4 = iArr[i2];
            if (i4 != 0) {
                i3 = i4;
                // Setting i2 to 2, followed by the increment below, ends the loop at the first
                // non-zero entry; if both entries are zero, the result stays 0.
                i2 = 2;
            }
            i2++;
        }
        return i3;
    }

    public final int describeContents() {
        return 0;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || NameValuePair.class != obj.getClass()) {
            return false;
        }
        NameValuePair nameValuePair = (NameValuePair) obj;
        return WireUtil.areEqual(this.sName, nameValuePair.sName) && WireUtil.areEqual(this.sValue, nameValuePair.sValue);
    }

    public final int hashCode() {
        // Combines the hashes of the two strings that equals compares.
        return Arrays.hashCode(new int[]{WireUtil.hash(this.sName), WireUtil.hash(this.sValue)});
    }

    public final void writeToParcel(Parcel parcel, int i) {
        LogConfig logConfig = new LogConfig((byte) 0, 18);
        writeTo(logConfig);
        parcel.writeByteArray(logConfig.toByteArray());
    }
}
