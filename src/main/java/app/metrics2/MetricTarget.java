/*
 * Holds three strings that describe the reporting device. It converts them to and from the tagged
 * wire format and prints them through StructDisplayer. readFrom and writeTo use the same three
 * tags, and readFrom replaces every field with what the adapter returns.
 */
package app.metrics2;

import display.StructDisplayer;

import output.LogConfig;

import java.util.Arrays;

import wire.TaggedAdapter;
import wire.WireStruct;
import wire.WireUtil;

/**
 * Who reports: the platform, its version and the device model on tags 0 to 2.
 */
public final class MetricTarget extends WireStruct {
    public String sPlatform = "";
    public String sOsVersion = "";
    public String sModel = "";

    @Override // WireStruct
    public final void display(int i, StringBuilder sb) {
        StructDisplayer displayer = new StructDisplayer(i, sb);
        displayer.displayString(this.sPlatform, "sPlatform");
        displayer.displayString(this.sOsVersion, "sOsVersion");
        displayer.displayString(this.sModel, "sModel");
    }

    @Override // WireStruct
    public final void readFrom(TaggedAdapter taggedAdapter) {
        this.sPlatform = taggedAdapter.readString(0);
        this.sOsVersion = taggedAdapter.readString(1);
        this.sModel = taggedAdapter.readString(2);
    }

    @Override // WireStruct
    public final void writeTo(LogConfig logConfig) {
        // A null field is left out of the output instead of being written. The fields start as
        // empty strings, so a null can only come from assignment or readFrom.
        if (this.sPlatform != null) {
            logConfig.writeString(0, this.sPlatform);
        }
        if (this.sOsVersion != null) {
            logConfig.writeString(1, this.sOsVersion);
        }
        if (this.sModel != null) {
            logConfig.writeString(2, this.sModel);
        }
    }

    /**
     * Equal only to an object of exactly this class whose three strings all match under
     * WireUtil.areEqual.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || MetricTarget.class != obj.getClass()) {
            return false;
        }
        MetricTarget target = (MetricTarget) obj;
        return WireUtil.areEqual(this.sPlatform, target.sPlatform) && WireUtil.areEqual(this.sOsVersion, target.sOsVersion) && WireUtil.areEqual(this.sModel, target.sModel);
    }

    public final int hashCode() {
        // Combines the three WireUtil hashes in field order.
        return Arrays.hashCode(new int[]{WireUtil.hash(this.sPlatform), WireUtil.hash(this.sOsVersion), WireUtil.hash(this.sModel)});
    }
}
