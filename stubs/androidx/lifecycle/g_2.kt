// Stand-in: AndroidX's lifecycle event, under a name no registry serves.
package androidx.lifecycle

enum class g_2 { ON_PAUSE, ON_STOP }
