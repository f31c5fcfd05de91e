package I1;

import G2.i;

import java.nio.charset.StandardCharsets;

public final class b_2 {
    private b_2() {
    }

    /** The UTF-8 bytes of s. */
    public static i k(String s) {
        return new i(s.getBytes(StandardCharsets.UTF_8));
    }
}
