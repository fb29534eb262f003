/*
 * Extends the base continuation's run-and-forward resumption with a fixed coroutine context.
 */
package continuations

import completion.CompletionContinuation
import context.CoroutineContext

abstract class ContextualContinuationBase(completion: CompletionContinuation, val context: CoroutineContext) :
    ContinuationBase(completion)
