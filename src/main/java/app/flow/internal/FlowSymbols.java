package app.flow.internal;

import app.coroutines.MarkerSymbol;

/**
 * Markers the flow classes store in place of values they cannot hold as such.
 */
public final class FlowSymbols {
    /** Stored in place of null. */
    public static final MarkerSymbol NULL = new MarkerSymbol("NULL");

    private FlowSymbols() {
    }
}
