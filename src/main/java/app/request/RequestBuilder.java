package app.request;

import app.rpc.RequestParams;

import output.LogConfig;

import wire.TaggedAdapter;
import wire.WireStruct;

/**
 * A request to the monitor server on the wire: the protocol version on tag 0, the head
 * (RequestParams) on tag 1 and the body struct's own bytes on tag 2.
 */
public final class RequestBuilder {
    public final int version;
    public final RequestParams header = new RequestParams();
    public byte[] body = new byte[0];

    public RequestBuilder(int version) {
        this.version = version;
    }

    public void setBody(WireStruct struct) {
        LogConfig logConfig = new LogConfig((byte) 0, 256);
        struct.writeTo(logConfig);
        this.body = logConfig.toByteArray();
    }

    public byte[] toByteArray() {
        LogConfig logConfig = new LogConfig((byte) 0, body.length + 64);
        logConfig.writeLong(this.version, 0);
        logConfig.writeStruct(this.header, 1);
        logConfig.writeBytes(2, this.body);
        return logConfig.toByteArray();
    }

    /** Reads a request back: its version and head, and the body into the given struct. */
    public static RequestBuilder parse(byte[] bytes, WireStruct body) {
        TaggedAdapter reader = new TaggedAdapter(bytes);
        RequestBuilder request = new RequestBuilder((int) reader.readLong(0, 0));
        RequestParams head = (RequestParams) reader.readStruct(new RequestParams(), 1);
        request.header.service = head.service;
        request.header.method = head.method;
        request.body = reader.readBytes(2);
        body.readFrom(new TaggedAdapter(request.body));
        return request;
    }
}
