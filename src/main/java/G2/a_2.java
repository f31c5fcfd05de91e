package G2;

public abstract class a_2 {

    public static final byte[] a;

    // standard and URL-safe base64 alphabets
    static {
        i empty = i.e;
        // Only the standard alphabet's bytes are kept.
        a = I1.b_2.k("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").b;
        I1.b_2.k("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
