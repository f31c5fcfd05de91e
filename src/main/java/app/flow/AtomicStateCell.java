package app.flow;

import app.flow.internal.FlowSymbols;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * One value updated atomically. Null is stored as FlowSymbols.NULL, so readers through
 * STATE_UPDATER map that marker back to null.
 */
public class AtomicStateCell {
    public static final AtomicReferenceFieldUpdater<AtomicStateCell, Object> STATE_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(AtomicStateCell.class, Object.class, "state");

    private volatile Object state;

    public AtomicStateCell(Object initialState) {
        this.state = initialState == null ? FlowSymbols.NULL : initialState;
    }

    /**
     * Stores update only while the cell still holds expect (compared by identity); null stands for
     * the NULL marker on either side.
     */
    public boolean compareAndSet(Object expect, Object update) {
        return STATE_UPDATER.compareAndSet(this,
                expect == null ? FlowSymbols.NULL : expect,
                update == null ? FlowSymbols.NULL : update);
    }
}
