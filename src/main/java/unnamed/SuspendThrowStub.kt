/*
 * A suspend lambda whose first step moves state to 1 and throws NullPointerException. invoke runs
 * a fresh stub from that first step, so the exception reaches invoke's caller.
 */
package unnamed

class SuspendThrowStub(
    arity: Int,
    completion: ResumeHandle?,
) : SuspendLambdaBase(arity, completion),
    UnaryFunction {
    var state = 0

    override fun invoke(p1: Any?): Any? {
        val completion = p1 as ResumeHandle
        val stub = SuspendThrowStub(1, completion)
        val done = UnitResult.INSTANCE
        stub.invokeSuspend(done)
        return done
    }

    override fun invokeSuspend(result: Any?): Any? {
        val label = state
        if (label == 0) {
            Checks.throwOnFailure(result)
            state = 1
            throw NullPointerException()
        }
        // State 1 is reached only by resuming after the first step, and then it completes with the
        // unit value.
        if (label == 1) {
            Checks.throwOnFailure(result)
            return UnitResult.INSTANCE
        }
        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
        return null
    }
}
