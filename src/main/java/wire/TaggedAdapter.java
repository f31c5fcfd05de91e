/*
 * Decodes wire bytes into values by tag, moving one cursor forward through payload. A struct's
 * readFrom calls readLong, readString, readStruct and the others in rising tag order, and each
 * call skips fields until it reaches the wanted tag. readValue recurses for nested structs and
 * lists, with a sample object choosing the form to decode. The type of the last head read is kept
 * in a field that the number and value readers rely on.
 */
package wire;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reader of the tagged binary wire format that output.LogConfig writes. A struct's fields come in
 * rising tag order: reading a tag skips the fields before it, and a missing tag gives the default.
 */
public final class TaggedAdapter {
    public ByteBuffer payload;
    private int type;

    public TaggedAdapter() {
    }

    public TaggedAdapter(byte[] bytes) {
        this.payload = ByteBuffer.wrap(bytes);
    }

    /** Reads a head, keeps its type and returns its tag. */
    private int readHead() {
        // The byte 0x32 gives tag 3 and type 2. The byte 0xF5 followed by 0x14 gives type 5 and
        // tag 20.
        int b = payload.get() & 0xFF;
        type = b & 0x0F;
        int tag = b >> 4;
        return tag == 15 ? payload.get() & 0xFF : tag;
    }

    /** Moves to the field with this tag, its head read; false (nothing read) if it is absent. */
    private boolean skipToTag(int tag) {
        // Reading only moves forward: asking for tag 2 after tag 5 was read finds nothing. With
        // fields 1, 3 and 5 and a request for 4, fields 1 and 3 are skipped and head 5 is read.
        // The position is then rewound to head 5, so the next call or the end-of-struct skip sees
        // it again.
        while (payload.hasRemaining()) {
            int start = payload.position();
            int found = readHead();
            if (type == WireUtil.STRUCT_END || found > tag) {
                payload.position(start);
                return false;
            }
            if (found == tag) {
                return true;
            }
            skipField(type);
        }
        return false;
    }

    private void skipField(int fieldType) {
        switch (fieldType) {
            case WireUtil.INT1: payload.position(payload.position() + 1); break;
            case WireUtil.INT2: payload.position(payload.position() + 2); break;
            case WireUtil.INT4: case WireUtil.FLOAT: payload.position(payload.position() + 4); break;
            case WireUtil.INT8: case WireUtil.DOUBLE: payload.position(payload.position() + 8); break;
            case WireUtil.STRING1: payload.position(payload.position() + (payload.get() & 0xFF)); break;
            case WireUtil.STRING4: payload.position(payload.position() + payload.getInt()); break;
            case WireUtil.ZERO: break;
            case WireUtil.BYTES: {
                // A byte array's length is itself a head plus a number, as writeBytes writes it.
                readHead();
                int n = (int) readNumber(type);
                payload.position(payload.position() + n);
                break;
            }
            case WireUtil.LIST: {
                readHead();
                long n = readNumber(type);
                // Each list element has its own head, so nested elements are skipped the same way.
                for (long i = 0; i < n; i++) {
                    readHead();
                    skipField(type);
                }
                break;
            }
            case WireUtil.STRUCT_BEGIN: skipToStructEnd(); break;
            default: throw new IllegalStateException("bad wire type " + fieldType);
        }
    }

    private void skipToStructEnd() {
        while (true) {
            // The STRUCT_END head is consumed, leaving the cursor just after the struct; nested
            // struct fields are skipped whole by recursion.
            readHead();
            if (type == WireUtil.STRUCT_END) {
                return;
            }
            skipField(type);
        }
    }

    private long readNumber(int fieldType) {
        switch (fieldType) {
            case WireUtil.ZERO: return 0;
            // Values are sign-extended, so an INT1 byte 0xFF reads as -1.
            case WireUtil.INT1: return payload.get();
            case WireUtil.INT2: return payload.getShort();
            case WireUtil.INT4: return payload.getInt();
            case WireUtil.INT8: return payload.getLong();
            default: throw new IllegalStateException("not a number: type " + fieldType);
        }
    }

    private double readReal(int fieldType) {
        switch (fieldType) {
            case WireUtil.FLOAT: return payload.getFloat();
            case WireUtil.DOUBLE: return payload.getDouble();
            // Integer types are widened to double, so a number field can be read as a real.
            default: return readNumber(fieldType);
        }
    }

    /** Reads the value whose head was just read, in the form of the sample. */
    private Object readValue(Object sample) {
        if (sample instanceof WireStruct) {
            if (type != WireUtil.STRUCT_BEGIN) {
                throw new IllegalStateException("not a struct: type " + type);
            }
            WireStruct struct;
            try {
                // The sample only shows the class. A new instance made through its no-argument
                // constructor receives the fields.
                struct = (WireStruct) sample.getClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            struct.readFrom(this);
            // Drops the fields the struct's readFrom left unread, together with the end head.
            skipToStructEnd();
            return struct;
        }
        if (sample instanceof String) {
            int n = type == WireUtil.STRING1 ? payload.get() & 0xFF : type == WireUtil.STRING4 ? payload.getInt() : -1;
            if (n < 0) {
                throw new IllegalStateException("not a string: type " + type);
            }
            byte[] bytes = new byte[n];
            payload.get(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
        if (sample instanceof List) {
            if (type != WireUtil.LIST) {
                throw new IllegalStateException("not a list: type " + type);
            }
            // The sample list must hold at least one element, which gives the element form; an
            // empty sample list throws IndexOutOfBoundsException.
            Object element = ((List) sample).get(0);
            readHead();
            long n = readNumber(type);
            ArrayList list = new ArrayList();
            for (long i = 0; i < n; i++) {
                readHead();
                list.add(readValue(element));
            }
            return list;
        }
        if (sample instanceof byte[]) {
            if (type != WireUtil.BYTES) {
                throw new IllegalStateException("not bytes: type " + type);
            }
            readHead();
            byte[] bytes = new byte[(int) readNumber(type)];
            payload.get(bytes);
            return bytes;
        }
        if (sample instanceof Double || sample instanceof Float) {
            // A Float sample still yields a Double.
            return readReal(type);
        }
        // Any other sample, such as a Long or an Integer, yields a Long.
        return readNumber(type);
    }

    /**
     * Reads the field with this tag in the form of the sample (a list holds one sample element);
     * null when it is absent and not required.
     */
    public Object readObject(int tag, Object sample, boolean required) {
        if (!skipToTag(tag)) {
            if (required) {
                throw new IllegalStateException("required tag " + tag + " is missing");
            }
            // readString and readBytes pass required as false, so a missing field comes back as
            // null.
            return null;
        }
        return readValue(sample);
    }

    public WireStruct readStruct(WireStruct sample, int tag) {
        return (WireStruct) readObject(tag, sample, false);
    }

    public String readString(int tag) {
        return (String) readObject(tag, "", false);
    }

    public byte[] readBytes(int tag) {
        return (byte[]) readObject(tag, new byte[0], false);
    }

    public long readLong(long defaultValue, int tag) {
        // A field that is present but not a number type throws rather than giving the default.
        return skipToTag(tag) ? readNumber(type) : defaultValue;
    }

    public double readDouble(double defaultValue, int tag) {
        return skipToTag(tag) ? readReal(type) : defaultValue;
    }
}
