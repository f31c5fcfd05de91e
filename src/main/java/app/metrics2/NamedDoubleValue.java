/*
 * A named double stored under tags 0 and 1 of the tagged format, used as the element type of the
 * vFiled list in MetricRecord. readFrom and writeTo mirror each other, though writeTo builds the
 * double field from a head and raw bytes itself. Ordering is by name and then by value, while
 * equality and hashing use the bit-level double comparison.
 */
package app.metrics2;

import display.StructDisplayer;

import output.LogConfig;

import parcel.ProbeConfig;

import wire.TaggedAdapter;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.util.Arrays;

import wire.WireStruct;
import wire.WireUtil;

public final class NamedDoubleValue extends WireStruct implements Comparable<Object>, Cloneable, Parcelable {
    public static final Parcelable.Creator<NamedDoubleValue> CREATOR = new ProbeConfig(18);

    public String sName;

    public double fValue;

    public NamedDoubleValue() {
        this.sName = "";
        this.fValue = 0.0d;
    }

    @Override // WireStruct
    public final void display(int i, StringBuilder sb) {
        StructDisplayer displayer = new StructDisplayer(i, sb);
        displayer.displayString(this.sName, "sName");
        double d = this.fValue;
        // The value is appended after the label as StringBuilder's default double text, followed
        // by a newline.
        displayer.displayFieldName("fValue");
        ((StringBuilder) displayer.builder).append(d).append('\n');
    }

    @Override // WireStruct
    public final void readFrom(TaggedAdapter taggedAdapter) {
        this.sName = taggedAdapter.readString(0);
        this.fValue = taggedAdapter.readDouble(this.fValue, 1);
    }

    @Override // WireStruct
    public final void writeTo(LogConfig logConfig) {
        String str = this.sName;
        if (str != null) {
            logConfig.writeString(0, str);
        }
        // the double is written by hand: head of type 5 with tag 1, then the raw value
        double d = this.fValue;
        // Reserve runs before the head and the 8 bytes that putDouble adds straight to the
        // underlying ByteBuffer.
        logConfig.reserve(10);
        logConfig.writeHead((byte) 5, 1);
        ((ByteBuffer) logConfig.buffer).putDouble(d);
    }

    public final Object clone() {
        // Returns null instead of throwing if the superclass refuses the clone.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        NamedDoubleValue namedDoubleValue = (NamedDoubleValue) obj;
        String str = this.sName;
        String str2 = namedDoubleValue.sName;
        int i = WireUtil.constant;
        int compareTo = str.compareTo(str2);
        double d = this.fValue;
        double d2 = namedDoubleValue.fValue;
        // The value comparison gives 0 when either side is NaN and treats 0.0 and -0.0 as equal,
        // unlike equals, which uses Double.compare.
        int[] iArr = {compareTo, d < d2 ? -1 : d > d2 ? 1 : 0};
        // the first non-zero comparison decides
        int i2 = 0;
        int i3 = 0;
        while (i2 < 2) {
            int i4 = iArr[i2];
            int i5 = i3;
            if (i4 != 0) {
                i5 = i4;
                // Stops at the first non-zero comparison; if both are zero, i3 stays 0.
                i2 = 2;
            }
            i2++;
            i3 = i5;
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
        if (obj == null || NamedDoubleValue.class != obj.getClass()) {
            return false;
        }
        NamedDoubleValue namedDoubleValue = (NamedDoubleValue) obj;
        // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0.
        return WireUtil.areEqual(this.sName, namedDoubleValue.sName) && Double.compare(this.fValue, namedDoubleValue.fValue) == 0;
    }

    public final int hashCode() {
        int[] iArr = new int[2];
        iArr[0] = WireUtil.hash(this.sName);
        long doubleToLongBits = Double.doubleToLongBits(this.fValue);
        // Applies the same fold as the timestamp in MetricRecord to the raw bits; fValue = 0.0 has
        // all-zero bits, which gives 0 + 629 = 629.
        iArr[1] = (int) (doubleToLongBits ^ (doubleToLongBits >> 32)) + 629;
        return Arrays.hashCode(iArr);
    }

    public final void writeToParcel(Parcel parcel, int i) {
        LogConfig logConfig = new LogConfig((byte) 0, 18);
        writeTo(logConfig);
        parcel.writeByteArray(logConfig.toByteArray());
    }

    /**
     * Assigns nothing, so sName stays null and fValue stays 0.0; writeTo then omits the name, and
     * compareTo throws on it.
     */
    public NamedDoubleValue(int i) {
    }
}
