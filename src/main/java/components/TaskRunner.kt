/*
 * Drains a queue of runnables: runPending polls until the queue is empty, so tasks added while it
 * runs also execute before it returns.
 */
package components

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

class TaskRunner(val pending: Queue<Runnable> = ConcurrentLinkedQueue()) {
    companion object {
        @JvmStatic
        fun runPending(runner: TaskRunner) {
            while (true) (runner.pending.poll() ?: return).run()
        }
    }
}
