/*
 * Runs a transform over a PreferenceMap as a resumable step, with two modes chosen by variant. In
 * mode 0 the transform gets the captured map, and the map it returns has its frozen flag set
 * before being returned. In mode 1 the transform gets a mutable copy of the captured map, and the
 * copy itself is returned. invoke runs a fresh instance made by create, so captured and state
 * belong to that one run.
 */
package unnamed

import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

class MapCopyContinuation(
    val transform: BinaryFunction,
    completion: ResumeHandle?,
    val variant: Int,
) : SuspendLambdaBase(2, completion),
    BinaryFunction {

    /**
     * Resume point: 0 before the transform is called, 1 after it; any other value is rejected.
     */
    var state = 0

    /**
     * Holds the input map for the first step; mode 1 replaces it with the copy so that a resume at
     * state 1 can return it.
     */
    var captured: Any? = null

    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        val done = UnitResult.INSTANCE
        val prefs = p1 as PreferenceMap
        val completion = p2 as ResumeHandle
        return when (variant) {
            // Both branches do the same thing: a new instance bound to this completion and map
            // runs its first step with the unit value.
            0 -> (create(completion, prefs) as MapCopyContinuation).invokeSuspend(done)
            else -> (create(completion, prefs) as MapCopyContinuation).invokeSuspend(done)
        }
    }

    override fun create(completion: ResumeHandle, value: Any?): ResumeHandle =
        when (variant) {
            0 -> {
                val copy = MapCopyContinuation(transform, completion, 0)
                copy.captured = value
                copy
            }
            else -> {
                val copy = MapCopyContinuation(transform, completion, 1)
                copy.captured = value
                copy
            }
        }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = SuspendSignal.COROUTINE_SUSPENDED
        when (variant) {
            0 -> {
                val label = state
                var value = result
                if (label != 0) {
                    if (label != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    Checks.throwOnFailure(value)
                } else {
                    Checks.throwOnFailure(value)
                    val current = captured as PreferenceMap
                    state = 1
                    // If the transform suspends, its map arrives later as result at state 1 and is
                    // frozen then.
                    value = transform.invoke(current, this)
                    if (value == suspended) {
                        return suspended
                    }
                }
                val prefs = value as PreferenceMap
                (prefs.frozenFlag.value as AtomicBoolean).set(true)
                return prefs
            }

            else -> {
                val label = state
                var out: Any? = null
                if (label != 0) {
                    if (label == 1) {
                        out = captured as PreferenceMap
                        Checks.throwOnFailure(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    Checks.throwOnFailure(result)
                    val map = (captured as PreferenceMap).asMap()
                    val copy = LinkedHashMap(map)
                    out = PreferenceMap(copy, false)
                    captured = out
                    state = 1
                    // The transform's return value is only tested for suspension; the result is
                    // always the copy it was given.
                    if (transform.invoke(out, this) == suspended) {
                        out = suspended
                    }
                }
                return out
            }
        }
    }
}
