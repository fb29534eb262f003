/*
 * Declares the one-method callback through which continuations pass results along a chain.
 */
package completion

/** Receives the outcome of a coroutine: its value, or a [results.Failure]. */
fun interface CompletionContinuation {
    fun resumeWith(result: Any?)
}
