/*
 * Mutable holder for a request's ready and pending flags and its listener.
 */
package app.platform;

import app.coordinator.MultiTypeWrapper;

public final class RequestState {
    public boolean ready;
    public MultiTypeWrapper listener;
    public boolean pending;
}
