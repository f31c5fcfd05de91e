package G2;

/** An immutable run of bytes held in b. */
public final class i {
    public static final i e = new i(new byte[0]);

    public final byte[] b;

    public i(byte[] data) {
        this.b = data;
    }
}
