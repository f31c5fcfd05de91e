package G2;

import java.io.Closeable;

/** Supplies bytes: g(byteCount, sink) appends up to byteCount bytes to sink, or returns -1 at the end. */
public interface u_2 extends Closeable {
    w_2 c();

    long g(long byteCount, f_2 sink);

    @Override
    void close();
}
