/*
 * Builds a byte array in the tagged wire format that TaggedAdapter reads. Every write first calls
 * reserve so the growable ByteBuffer has room, then writes a head and the value. writeObject
 * dispatches by runtime type, and structs and lists recurse through it. A whole struct tree
 * therefore lands in one buffer, which toByteArray copies out.
 */
package output;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;

import wire.WireStruct;
import wire.WireUtil;

/**
 * Writer of the tagged binary wire format. Each field starts with a head: the tag in the high
 * nibble and the type in the low one (tags from 15 on take a second byte), then the value.
 */
public final class LogConfig {
    public ByteBuffer buffer;

    public LogConfig(byte unused, int capacity) {
        this.buffer = ByteBuffer.allocate(Math.max(capacity, 16));
    }

    /** Makes room for at least n more bytes. */
    public void reserve(int n) {
        if (buffer.remaining() < n) {
            // The new capacity is double the old capacity plus the need: capacity 16 with 3 bytes
            // left and n 10 gives 52. flip then put copies the bytes written so far.
            ByteBuffer grown = ByteBuffer.allocate((buffer.capacity() + n) * 2);
            buffer.flip();
            grown.put(buffer);
            buffer = grown;
        }
    }

    public void writeHead(byte type, int tag) {
        if (tag < 15) {
            // Tag 3 with type 2 gives the byte 0x32. The tag byte written for tags from 15 on is
            // read back unsigned, so tags 15 to 255 round-trip.
            buffer.put((byte) ((tag << 4) | type));
        } else {
            buffer.put((byte) (0xF0 | type));
            buffer.put((byte) tag);
        }
    }

    public void writeLong(long value, int tag) {
        reserve(10);
        // Picks the smallest width that holds the value. 0 writes only the head, while 300 is past
        // a byte but fits a short, so it goes as INT2 in two bytes. reserve(10) covers a two-byte
        // head plus eight value bytes.
        if (value == 0) {
            writeHead(WireUtil.ZERO, tag);
        } else if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) {
            writeHead(WireUtil.INT1, tag);
            buffer.put((byte) value);
        } else if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) {
            writeHead(WireUtil.INT2, tag);
            buffer.putShort((short) value);
        } else if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            writeHead(WireUtil.INT4, tag);
            buffer.putInt((int) value);
        } else {
            writeHead(WireUtil.INT8, tag);
            buffer.putLong(value);
        }
    }

    public void writeDouble(double value, int tag) {
        reserve(10);
        writeHead(WireUtil.DOUBLE, tag);
        buffer.putDouble(value);
    }

    public void writeString(int tag, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        reserve(bytes.length + 7);
        // Strings up to 255 UTF-8 bytes get a one-byte length; longer ones get a four-byte int.
        if (bytes.length <= 255) {
            writeHead(WireUtil.STRING1, tag);
            buffer.put((byte) bytes.length);
        } else {
            writeHead(WireUtil.STRING4, tag);
            buffer.putInt(bytes.length);
        }
        buffer.put(bytes);
    }

    public void writeBytes(int tag, byte[] bytes) {
        reserve(2);
        writeHead(WireUtil.BYTES, tag);
        // The length is a nested tag-0 number field, the same form writeList uses for its count.
        writeLong(bytes.length, 0);
        reserve(bytes.length);
        buffer.put(bytes);
    }

    public void writeList(int tag, Collection list) {
        reserve(2);
        writeHead(WireUtil.LIST, tag);
        writeLong(list.size(), 0);
        for (Object item : list) {
            writeObject(item, 0);
        }
    }

    public void writeStruct(WireStruct struct, int tag) {
        reserve(2);
        writeHead(WireUtil.STRUCT_BEGIN, tag);
        struct.writeTo(this);
        reserve(2);
        writeHead(WireUtil.STRUCT_END, 0);
    }

    public void writeObject(Object value, int tag) {
        if (value instanceof WireStruct) {
            writeStruct((WireStruct) value, tag);
        } else if (value instanceof String) {
            writeString(tag, (String) value);
        } else if (value instanceof Double || value instanceof Float) {
            writeDouble(((Number) value).doubleValue(), tag);
        } else if (value instanceof Number) {
            writeLong(((Number) value).longValue(), tag);
        } else if (value instanceof byte[]) {
            writeBytes(tag, (byte[]) value);
        } else if (value instanceof Collection) {
            writeList(tag, (Collection) value);
        } else {
            // Double and Float are checked before Number so fractions are not cut down to a long.
            // Null and any other type, such as Boolean, throw here.
            throw new IllegalArgumentException("can't write " + value);
        }
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buffer.array(), buffer.position());
    }
}
