/*
 * Carries one polled fixture's fields to the main thread, where run turns them into the service's
 * notification.
 */
package scores

import android.app.Service
import org.sustur.sustur_mobile.LiveMatchService

/** Shows a polled score on the main thread; a completed match stops the polling and the service. */
class LiveScoreUpdate(
    val score: String, val service: LiveMatchService, val minute: String,
    val statusLabel: String, val isCompleted: Boolean, val isLive: Boolean
) : Runnable {
    override fun run() {
        // Live matches show the minute, others the status label; trim removes the gap when a part
        // is empty, so score "" with label "FT" gives "FT".
        service.show("$score ${if (isLive) minute else statusLabel}".trim(), !isCompleted)
        if (isCompleted) {
            service.stopPolling()
            // DETACH leaves the final notification showing after the service leaves the
            // foreground; polling is stopped before this.
            service.stopForeground(Service.STOP_FOREGROUND_DETACH)
            service.stopSelf()
        }
    }
}
