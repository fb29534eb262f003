/*
 * Defines the suspendable block type and the sentinel it returns to signal suspension.
 */
package functions

import completion.CompletionContinuation

/** A suspendable block: returns its value, or [SUSPENDED] and later resumes [continuation]. */
fun interface SuspendBlock {
    fun invoke(receiver: Any?, continuation: CompletionContinuation): Any?

    companion object {
        // A fresh object, so no other value can be identical to it; callers must compare with ===.
        val SUSPENDED = Any()
    }
}
