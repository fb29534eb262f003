/*
 * Weak reference tied to a queue, so collected instances can be found by polling that queue.
 */
package instances

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

class WeakInstanceRef(instance: Any, queue: ReferenceQueue<Any>) : WeakReference<Any>(instance, queue)
