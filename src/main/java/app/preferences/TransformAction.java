package app.preferences;

import app.callback.BinaryFunction;

import kotlin.coroutines.Continuation;

/**
 * The update step a wrapping store hands to the store it wraps: it runs the caller's transform on
 * the current value with the given continuation and returns what the transform returns.
 */
public final class TransformAction implements BinaryFunction {
    public final BinaryFunction transform;
    public final Continuation completion;

    public TransformAction(BinaryFunction transform, Continuation completion) {
        this.transform = transform;
        this.completion = completion;
    }

    @Override
    public Object invoke(Object value, Object continuation) {
        return transform.invoke(value, continuation);
    }
}
