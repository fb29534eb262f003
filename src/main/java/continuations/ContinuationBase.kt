/*
 * Base for continuation chains: a subclass supplies one step, and resumeWith turns that step into
 * a value or Failure for the next continuation.
 */
package continuations

import completion.CompletionContinuation
import functions.SuspendBlock
import results.Failure

/** Runs [invokeSuspend] on each resume and hands its outcome to [completion] unless it suspended. */
abstract class ContinuationBase(val completion: CompletionContinuation) : CompletionContinuation {
    abstract fun invokeSuspend(result: Any?): Any?

    override fun resumeWith(result: Any?) {
        // Catching here means a throwing step reaches completion as a Failure value instead of
        // escaping to whoever called resumeWith.
        val outcome = try { invokeSuspend(result) } catch (e: Throwable) { Failure(e) }
        // Identity comparison with the sentinel; a suspended step forwards nothing now and relies
        // on a later resume.
        if (outcome !== SuspendBlock.SUSPENDED) completion.resumeWith(outcome)
    }
}
