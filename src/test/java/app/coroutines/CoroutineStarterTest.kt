/*
 * Tests the coroutine starters, which run a SuspendBlock when first resumed and feed its outcome
 * to a completion: a direct value arrives at once, a suspension waits for the block's
 * continuation, and a Failure start result bypasses the block.
 */
package app.coroutines

import completion.CompletionContinuation
import functions.SuspendBlock
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.*
import org.junit.Test
import results.Failure

class CoroutineStarterTest {
    private val results = mutableListOf<Any?>()
    /**
     * Records every outcome, plain value or Failure, in arrival order.
     */
    private val completion = CompletionContinuation { results += it }

    @Test
    fun blockValueReachesCompletion() {
        CoroutineStarter({ _, _ -> 42 }, completion, completion).resumeWith(Unit)
        // The context variant takes its arguments in a different order but must deliver the
        // block's value the same way.
        ContextCoroutineStarter(completion, EmptyCoroutineContext, { _, _ -> "ctx" }, completion).resumeWith(Unit)
        assertEquals(listOf(42, "ctx"), results)
    }

    @Test
    fun suspendedBlockResumesOnceThenFails() {
        var resume: CompletionContinuation? = null
        CoroutineStarter({ _, c -> resume = c; SuspendBlock.SUSPENDED }, completion, completion).resumeWith(Unit)
        // Suspension delivers nothing until the saved continuation is resumed.
        assertEquals(0, results.size)
        resume!!.resumeWith("done")
        resume!!.resumeWith("again")
        assertEquals("done", results[0])
        // A second resume is refused: completion receives a Failure with the already-completed
        // message instead of "again".
        assertEquals("This coroutine had already completed", (results[1] as Failure).exception.message)
    }

    @Test
    fun failedStartSkipsBlock() {
        val error = Exception()
        CoroutineStarter({ _, _ -> fail() }, completion, completion).resumeWith(Failure(error))
        // assertSame shows the original exception arrived, not an AssertionError from fail(), so
        // the block never ran.
        assertSame(error, (results.single() as Failure).exception)
    }
}
