/*
 * Keeps the standard base64 alphabet as UTF-8 bytes, built once when the class loads.
 */
package app.io;

public abstract class Base64 {

    /**
     * Index i holds the character for six-bit value i, so 0 gives 'A' and 63 gives '/'.
     */
    public static final byte[] a;

    // standard and URL-safe base64 alphabets
    static {
        a = ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").data;
        ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
