// Stand-in: AndroidX's process lifecycle owner, under a name no registry serves.
package androidx.lifecycle

class x_2 {
    var p = 0
    var q = 0
    var r = false
    var s = false
    val u = Registry()

    class Registry {
        val events = mutableListOf<g_2>()

        fun e(event: g_2) {
            events += event
        }
    }
}
