/*
 * Groups a list of MetricRecord entries with a MetricTarget and an app id string for the same
 * tagged binary format. readFrom decodes tag 0 as the target, tag 1 as the record list and tag 2
 * as the id, and writeTo emits them in that order. writeToParcel packs that encoding into a single
 * byte array, and equals and hashCode use all three fields.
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

public final class MetricReport extends WireStruct implements Cloneable, Parcelable {
    public static final Parcelable.Creator<MetricReport> CREATOR = new ProbeConfig(20);

    public MetricTarget tId;

    public ArrayList vMetricDetail;
    public String sAppId;
    /**
     * Static samples that readFrom builds on first use and reuses for later reads, telling the
     * reader which struct and element types to create.
     */
    public static MetricTarget cache_tId;
    public static ArrayList<Object> cache_vMetricDetail;

    /**
     * tId and vMetricDetail stay null until readFrom or a caller assigns them.
     */
    public MetricReport() {
        this.tId = null;
        this.vMetricDetail = null;
        this.sAppId = "";
    }

    @Override // WireStruct
    public final void display(int i, StringBuilder sb) {
        StructDisplayer displayer = new StructDisplayer(i, sb);
        displayer.displayStruct(this.tId, "tId");
        displayer.displayList(this.vMetricDetail, "vMetricDetail");
        displayer.displayString(this.sAppId, "sAppId");
    }

    @Override // WireStruct
    public final void readFrom(TaggedAdapter taggedAdapter) {
        if (cache_tId == null) {
            cache_tId = new MetricTarget();
        }
        // The decoded target replaces tId, and cache_tId stays only as the type sample.
        this.tId = (MetricTarget) taggedAdapter.readStruct(cache_tId, 0);
        if (cache_vMetricDetail == null) {
            cache_vMetricDetail = new ArrayList();
            cache_vMetricDetail.add(new MetricRecord());
        }
        this.vMetricDetail = (ArrayList) taggedAdapter.readObject(1, cache_vMetricDetail, true);
        this.sAppId = taggedAdapter.readString(2);
    }

    @Override // WireStruct
    public final void writeTo(LogConfig logConfig) {
        // tId and the record list are written without a null check, whereas sAppId is skipped when
        // null.
        logConfig.writeStruct(this.tId, 0);
        logConfig.writeList(1, this.vMetricDetail);
        String str = this.sAppId;
        if (str != null) {
            logConfig.writeString(2, str);
        }
    }

    public final Object clone() {
        try {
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
        if (obj == null || MetricReport.class != obj.getClass()) {
            return false;
        }
        MetricReport metricReport = (MetricReport) obj;
        // Field order matches hashCode, so equal reports also hash alike.
        return WireUtil.areEqual(this.tId, metricReport.tId) && WireUtil.areEqual(this.vMetricDetail, metricReport.vMetricDetail) && WireUtil.areEqual(this.sAppId, metricReport.sAppId);
    }

    public final int hashCode() {
        return Arrays.hashCode(new int[]{WireUtil.hash(this.tId), WireUtil.hash(this.vMetricDetail), WireUtil.hash(this.sAppId)});
    }

    public final void writeToParcel(Parcel parcel, int i) {
        // Same packing as MetricRecord: a fresh LogConfig per call, written to the Parcel as one
        // byte array.
        LogConfig logConfig = new LogConfig((byte) 0, 18);
        writeTo(logConfig);
        parcel.writeByteArray(logConfig.toByteArray());
    }
}
