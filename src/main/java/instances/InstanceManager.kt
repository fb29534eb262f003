/*
 * Keeps instances by id in a strong map and a weak map, plus a reverse map from weak reference to
 * id. The constructor posts the removal task, so the first sweep runs delay ms later on the
 * handler's thread; TaskRunnableTest expects it to repost itself until closed is true.
 */
package instances

import android.os.Handler
import app.background.TaskRunnable
import java.lang.ref.ReferenceQueue

/** Keeps instances by id; every [delay] ms drops the collected ones and reports their ids. */
class InstanceManager(val messenger: Messenger, val handler: Handler, val delay: Long = 3000) {
    var closed = false
    val referenceQueue = ReferenceQueue<Any>()
    val weakRefToId = HashMap<WeakInstanceRef, Long>()
    val instances = HashMap<Long, Any>()
    val weakInstances = HashMap<Long, WeakInstanceRef>()
    val removeTask = TaskRunnable(14, this)

    init {
        handler.postDelayed(removeTask, delay)
    }

    class Messenger(val api: InstanceManagerApi)
}
