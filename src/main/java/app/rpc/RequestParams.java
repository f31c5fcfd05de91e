package app.rpc;

import display.StructDisplayer;

import output.LogConfig;

import wire.TaggedAdapter;
import wire.WireStruct;

/** Head of a request to the monitor server: the service and the method it calls, tags 0 and 1. */
public final class RequestParams extends WireStruct {
    public String service = "";
    public String method = "";

    @Override
    public void display(int i, StringBuilder sb) {
        StructDisplayer displayer = new StructDisplayer(i, sb);
        displayer.displayString(this.service, "service");
        displayer.displayString(this.method, "method");
    }

    @Override
    public void readFrom(TaggedAdapter taggedAdapter) {
        this.service = taggedAdapter.readString(0);
        this.method = taggedAdapter.readString(1);
    }

    @Override
    public void writeTo(LogConfig logConfig) {
        logConfig.writeString(0, this.service);
        logConfig.writeString(1, this.method);
    }
}
