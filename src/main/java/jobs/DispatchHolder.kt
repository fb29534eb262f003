/*
 * Pairs a runnable with the executor meant to run it; tests expect one run, then clearing.
 */
package jobs

import components.RunnableHolder
import java.util.concurrent.Executor

class DispatchHolder(runnable: Runnable?, val dispatcher: Executor) : RunnableHolder(runnable)
