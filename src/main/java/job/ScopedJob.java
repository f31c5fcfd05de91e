package job;

import coroutines.FailedResult;
import coroutines.ResultUtils;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * A job that a coroutine block completes. The block gets the job as its continuation: when it
 * returns at once, AppUtils.runCoroutineBlocking hands the value to makeCompleting and returns it;
 * when it suspends, it resumes the job later. Children counted with childStarted keep the job
 * completing until each calls childFinished. A job that completes after its start returned
 * resumes the caller's continuation with the outcome.
 */
public class ScopedJob implements Continuation<Object> {
    private static final Object ACTIVE = new Object();

    private final Continuation<Object> caller;
    private Object state = ACTIVE;
    private Object proposed = ACTIVE;
    private int activeChildren;

    public ScopedJob(Continuation<Object> caller) {
        this.caller = caller;
    }

    /**
     * Returns the final state, or ResultUtils.PENDING while children run. A job completes once.
     */
    public final Object makeCompleting(Object proposedUpdate) {
        synchronized (this) {
            if (state != ACTIVE || proposed != ACTIVE) {
                throw new IllegalStateException("Job " + this + " is already complete or completing");
            }
            if (activeChildren > 0) {
                proposed = proposedUpdate;
                return ResultUtils.PENDING;
            }
            state = proposedUpdate;
        }
        return proposedUpdate;
    }

    public final synchronized void childStarted() {
        if (state != ACTIVE || proposed != ACTIVE) {
            throw new IllegalStateException("Job " + this + " is already complete or completing");
        }
        activeChildren++;
    }

    public final void childFinished() {
        Object finalState;
        synchronized (this) {
            if (--activeChildren > 0 || proposed == ACTIVE) {
                return;
            }
            finalState = state = proposed;
        }
        resumeCaller(finalState);
    }

    @Override
    public CoroutineContext getContext() {
        return caller != null ? caller.getContext() : EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
        Object finalState = makeCompleting(ResultUtils.toState(result));
        if (finalState != ResultUtils.PENDING) {
            resumeCaller(finalState);
        }
    }

    private void resumeCaller(Object finalState) {
        if (caller != null) {
            caller.resumeWith(finalState instanceof FailedResult
                    ? ResultKt.createFailure(((FailedResult) finalState).cause) : ResultUtils.unboxState(finalState));
        }
    }
}
