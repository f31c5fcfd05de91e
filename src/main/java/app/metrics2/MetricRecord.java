/*
 * Holds one named metric sample with a timestamp and three lists, and moves it through a tagged
 * binary format: readFrom fills the fields from tags 0 to 4 in order, and writeTo emits them under
 * the same tags. writeToParcel runs writeTo into a fresh LogConfig and stores the result as one
 * byte array, so a Parcel carries the tagged bytes rather than separate fields. equals and
 * hashCode both cover the same five fields.
 */
package app.metrics2;

import display.StructDisplayer;

import output.LogConfig;

import parcel.ProbeConfig;

import wire.TaggedAdapter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

import wire.WireStruct;
import wire.WireUtil;

public final class MetricRecord extends WireStruct implements Cloneable, Parcelable {
    public static final Parcelable.Creator<MetricRecord> CREATOR = new ProbeConfig(19);
    /**
     * These static sample lists are shared by every instance; readFrom fills them on first use,
     * and neither the constructor nor writeTo touches them.
     */
    public static ArrayList<Object> cache_vDimension;
    public static ArrayList<Object> cache_vExLog;
    public static ArrayList<Object> cache_vFiled;

    public String sMetricName;

    public long iTS;
    /**
     * Read from tag 2 as a list of NameValuePair; vExLog (tag 4) uses the same element type, and
     * vFiled (tag 3) holds NamedDoubleValue.
     */
    public ArrayList vDimension;

    public ArrayList vFiled;

    public ArrayList vExLog;

    /**
     * Starts with an empty name, a zero timestamp and three empty lists, so writeTo emits every
     * tag for a freshly built record.
     */
    public MetricRecord() {
        ArrayList arrayList = new ArrayList();
        this.sMetricName = "";
        this.iTS = 0L;
        this.vDimension = new ArrayList();
        this.vFiled = new ArrayList();
        this.vExLog = arrayList;
    }

    @Override // WireStruct
    public final void display(int i, StringBuilder sb) {
        StructDisplayer displayer = new StructDisplayer(i, sb);
        displayer.displayString(this.sMetricName, "sMetricName");
        displayer.displayLong(this.iTS, "iTS");
        displayer.displayList(this.vDimension, "vDimension");
        displayer.displayList(this.vFiled, "vFiled");
        displayer.displayList(this.vExLog, "vExLog");
    }

    @Override // WireStruct
    public final void readFrom(TaggedAdapter taggedAdapter) {
        this.sMetricName = taggedAdapter.readString(0);
        this.iTS = taggedAdapter.readLong(this.iTS, 1);
        // each cache list holds one sample element that tells the reader the element type
        if (cache_vDimension == null) {
            // Once built, a sample list is reused by every later readFrom on any MetricRecord,
            // because the field is static.
            cache_vDimension = new ArrayList();
            cache_vDimension.add(new NameValuePair());
        }
        this.vDimension = (ArrayList) taggedAdapter.readObject(2, cache_vDimension, false);
        if (cache_vFiled == null) {
            cache_vFiled = new ArrayList();
            cache_vFiled.add(new NamedDoubleValue());
        }
        this.vFiled = (ArrayList) taggedAdapter.readObject(3, cache_vFiled, false);
        if (cache_vExLog == null) {
            cache_vExLog = new ArrayList();
            cache_vExLog.add(new NameValuePair());
        }
        this.vExLog = (ArrayList) taggedAdapter.readObject(4, cache_vExLog, false);
    }

    @Override // WireStruct
    public final void writeTo(LogConfig logConfig) {
        // Name and timestamp are written unconditionally, while each list is written only when
        // non-null, so a null list leaves its tag out of the output.
        logConfig.writeString(0, this.sMetricName);
        logConfig.writeLong(this.iTS, 1);
        ArrayList arrayList = this.vDimension;
        if (arrayList != null) {
            logConfig.writeList(2, arrayList);
        }
        ArrayList arrayList2 = this.vFiled;
        if (arrayList2 != null) {
            logConfig.writeList(3, arrayList2);
        }
        ArrayList arrayList3 = this.vExLog;
        if (arrayList3 != null) {
            logConfig.writeList(4, arrayList3);
        }
    }

    public final Object clone() {
        try {
            // Returns null instead of throwing if the superclass refuses the clone.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public final int describeContents() {
        return 0;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // An exact class match is required, so only another MetricRecord can compare equal.
        if (obj == null || MetricRecord.class != obj.getClass()) {
            return false;
        }
        MetricRecord metricRecord = (MetricRecord) obj;
        return WireUtil.areEqual(this.sMetricName, metricRecord.sMetricName) && this.iTS == metricRecord.iTS && WireUtil.areEqual(this.vDimension, metricRecord.vDimension) && WireUtil.areEqual(this.vFiled, metricRecord.vFiled) && WireUtil.areEqual(this.vExLog, metricRecord.vExLog);
    }

    public final int hashCode() {
        int[] iArr = new int[5];
        iArr[0] = WireUtil.hash(this.sMetricName);
        long j = this.iTS;
        // Folds the 64-bit timestamp into an int by XOR of its two halves, then adds 629; for
        // example iTS = 5 gives 5 ^ 0 + 629 = 634, and iTS = -1 gives -1 ^ -1 + 629 = 629, because
        // >> keeps the sign bits.
        iArr[1] = ((int) (j ^ (j >> 32))) + 629;
        iArr[2] = WireUtil.hash(this.vDimension);
        iArr[3] = WireUtil.hash(this.vFiled);
        iArr[4] = WireUtil.hash(this.vExLog);
        return Arrays.hashCode(iArr);
    }

    public final void writeToParcel(Parcel parcel, int i) {
        // Encodes into a new LogConfig on each call, so nothing is kept between parcel writes, and
        // the bytes match what writeTo produces.
        LogConfig logConfig = new LogConfig((byte) 0, 18);
        writeTo(logConfig);
        parcel.writeByteArray(logConfig.toByteArray());
    }
}
