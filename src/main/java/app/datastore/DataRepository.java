package app.datastore;

import app.callback.BinaryFunction;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * A store of one value: its current data as a flow, and a suspending update that applies a
 * transform (value, continuation) to the current value and returns the stored result.
 */
public interface DataRepository {
    Flow getData();

    Object updateData(BinaryFunction transform, Continuation continuation);
}
