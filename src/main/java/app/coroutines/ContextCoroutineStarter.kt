/*
 * Drives a suspend block that runs once with a given receiver, in an explicitly supplied coroutine
 * context. The first resume calls the block, a resume after it suspends returns the result, and
 * any further resume throws.
 */
package app.coroutines

import completion.CompletionContinuation
import context.CoroutineContext
import continuations.ContextualContinuationBase
import functions.SuspendBlock
import results.ResultUtils

class ContextCoroutineStarter(
    completion: CompletionContinuation,
    context: CoroutineContext,
    val block: SuspendBlock,
    val receiver: CompletionContinuation
) : ContextualContinuationBase(completion, context) {
    /**
     * 0 means not started, 1 means the block was invoked, and 2 means done.
     */
    var state: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        when (state) {
            0 -> {
                state = 1
                ResultUtils.throwOnFailure(result)
                // Passes this object as the continuation, so a suspended block resumes here in
                // state 1.
                return block.invoke(receiver, this)
            }
            1 -> {
                state = 2
                ResultUtils.throwOnFailure(result)
                return result
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
