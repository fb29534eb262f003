/*
 * Drives a suspend block once with a given receiver, using the completion's context. The first
 * resume calls the block, the resume after it suspends returns the result, and a third resume
 * throws.
 */
package app.coroutines

import completion.CompletionContinuation
import continuations.ContinuationBase
import functions.SuspendBlock
import results.ResultUtils

class CoroutineStarter(
    val block: SuspendBlock,
    completion: CompletionContinuation,
    val receiver: CompletionContinuation
) : ContinuationBase(completion) {
    /**
     * 0 means not started, 1 means awaiting the block, and 2 means completed.
     */
    var state: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        when (state) {
            0 -> {
                state = 1
                ResultUtils.throwOnFailure(result)
                // If the block suspends, its later resume re-enters state 1.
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
