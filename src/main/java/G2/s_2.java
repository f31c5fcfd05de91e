package G2;

import java.io.Closeable;
import java.io.Flushable;

/** Receives bytes: j(byteCount, source) moves byteCount bytes out of source. */
public interface s_2 extends Closeable, Flushable {
    w_2 c();

    void j(long byteCount, f_2 source);

    @Override
    void close();

    @Override
    void flush();
}
