// Stand-in: AndroidX's process lifecycle owner (served only as an AAR), its counters and flags open.
package androidx.lifecycle

class ProcessLifecycleOwner {
    var startedCounter = 0
    var resumedCounter = 0
    var pauseSent = false
    var stopSent = false
    val registry = Registry()

    class Registry {
        val events = mutableListOf<Lifecycle.Event>()

        // Only records the event here; AndroidX's LifecycleRegistry also moves its state and
        // notifies observers.
        fun handleLifecycleEvent(event: Lifecycle.Event) {
            events += event
        }
    }
}
