package serial

import java.util.Queue
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** Runs the commands of [queue] one at a time, in order, on [executor]. */
class SerialExecutor(val executor: Executor, val queue: Queue<Runnable>, val running: AtomicBoolean)
