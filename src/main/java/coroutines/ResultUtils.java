package coroutines;

/**
 * Markers and conversions for the states a ScopedJob moves through.
 */
public final class ResultUtils {
    /**
     * What ScopedJob.makeCompleting returns while children still run: the job completes later.
     */
    public static final Object PENDING = new Object() {
        @Override
        public String toString() {
            return "PENDING";
        }
    };

    private ResultUtils() {
    }

    /**
     * A job keeps its final state as it is, so the state is the value.
     */
    public static Object unboxState(Object state) {
        return state;
    }

    /**
     * A Result handed to resumeWith as a job state: a failure becomes a FailedResult.
     */
    public static Object toState(Object result) {
        return result instanceof kotlin.Result.Failure ? new FailedResult(((kotlin.Result.Failure) result).exception, false) : result;
    }
}
