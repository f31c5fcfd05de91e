/*
 * Static helpers for comparing and hashing field values that may be null, plus the byte codes that
 * tag each field's type in the wire format; the private constructor keeps the class from being
 * instantiated.
 */
package wire;

import java.util.Objects;

/** Equality and hashing helpers the wire structs share, and the type codes of a field's head. */
public final class WireUtil {
    public static final int constant = 37;

    public static final byte INT1 = 0;
    public static final byte INT2 = 1;
    public static final byte INT4 = 2;
    public static final byte INT8 = 3;
    public static final byte FLOAT = 4;
    public static final byte DOUBLE = 5;
    public static final byte STRING1 = 6;
    public static final byte STRING4 = 7;
    public static final byte LIST = 9;
    public static final byte STRUCT_BEGIN = 10;
    public static final byte STRUCT_END = 11;
    public static final byte ZERO = 12;
    public static final byte BYTES = 13;

    private WireUtil() {
    }

    /**
     * True when both are null; a null and a non-null are never equal.
     */
    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * A null hashes to 0 rather than throwing.
     */
    public static int hash(Object o) {
        return o == null ? 0 : o.hashCode();
    }
}
