/*
 * Collects upstream through a resumable frame whose label records the step. Labels 1, 2 and 3
 * resume after the upstream collect, the failure action and the success action. An upstream
 * failure, whether thrown or delivered on resume, goes to the action with a FailedCollector and is
 * then rethrown, so it always reaches the caller. On success the action gets a GuardedCollector,
 * which is released when the action finishes, whether it returns or throws.
 */
package unnamed

/**
 * Collects [upstream] and then runs [scope] once: with the failure if upstream threw,
 * otherwise with a guarded collector and no cause.
 */
class SafeRunner(
    val upstream: FlowSource,
    val scope: CompletionAction,
) : FlowSource {

    override fun collect(
        collector: FlowSink,
        frame: SuspendFrame,
    ): Any? {
        var runner = this
        var sink: FlowSink? = collector
        val continuation: CompletionFrame
        // A frame of this type whose label carries the Int.MIN_VALUE bit is a resumption. The bit
        // is cleared and the saved label picks the step. Any other frame is wrapped in a new one.
        if (frame is CompletionFrame && (frame.label and Int.MIN_VALUE) != 0) {
            frame.label -= Int.MIN_VALUE
            continuation = frame
        } else {
            continuation = CompletionFrame(this, frame)
        }
        val result = continuation.result
        val suspended = SuspendSignal.COROUTINE_SUSPENDED
        var failure: Throwable? = null
        when (continuation.label) {
            0 -> {
                Checks.throwOnFailure(result)
                try {
                    val source = this.upstream
                    continuation.saved = this
                    continuation.collector = collector
                    continuation.label = 1
                    // The runner and collector are saved first, so label 1 can recover both after
                    // a suspension.
                    if (source.collect(collector, continuation) == suspended) {
                        return suspended
                    }
                } catch (t1: Throwable) {
                    failure = t1
                }
            }
            1 -> {
                sink = continuation.collector
                runner = continuation.saved as SafeRunner
                try {
                    Checks.throwOnFailure(result)
                } catch (t1: Throwable) {
                    failure = t1
                }
            }
            2 -> {
                val t1 = continuation.saved as Throwable
                Checks.throwOnFailure(result)
                throw t1
            }
            3 -> {
                val guarded = continuation.saved as GuardedCollector
                try {
                    Checks.throwOnFailure(result)
                } catch (e: Throwable) {
                    guarded.release()
                    throw e
                }
                guarded.release()
                return UnitResult.INSTANCE
            }
            else -> {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }

        if (failure != null) {
            val failed = FailedCollector(failure)
            val action = runner.scope
            continuation.saved = failure
            continuation.collector = null
            continuation.label = 2
            // If invokeSafely completes without suspending, the failure is thrown at once.
            // Otherwise label 2 rethrows it after resuming.
            if (ActionRunner.invokeSafely(failed, action, failure, continuation) != suspended) {
                throw failure
            }
            return suspended
        }

        // Needs the frame to have a context; the guarded collector is built from the downstream
        // collector and that context.
        val guarded = GuardedCollector(sink, continuation.context!!)
        val outcome: Any?
        try {
            val action = runner.scope
            continuation.saved = guarded
            continuation.collector = null
            continuation.label = 3
            outcome = action.invoke(guarded, null, continuation)
        } catch (e: Throwable) {
            guarded.release()
            throw e
        }
        if (outcome == suspended) {
            return suspended
        }
        guarded.release()
        return UnitResult.INSTANCE
    }
}
