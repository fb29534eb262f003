/*
 * Runs as a foreground service: each start command reads the fixture id, poll URL and app key from
 * the intent (0 or empty when missing), posts a placeholder notification and replaces any earlier
 * scheduler with a new single-thread one for the polling task. Polled results reach the user
 * through show, which rewrites notification 1; stopPolling shuts the current scheduler down and
 * also runs on destroy.
 */
package org.sustur.sustur_mobile

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.background.TaskRunnable
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** Shows a fixture's live score in notification 1, polling [pollUrl] every 30 s. */
class LiveMatchService : Service() {
    var fixtureId = 0
    var pollUrl = ""
    var appKey = ""
    val mainHandler = Handler(Looper.getMainLooper())
    var poller: ScheduledExecutorService? = null

    override fun onBind(intent: Intent?) = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        fixtureId = intent?.getIntExtra("fixtureId", 0) ?: 0
        pollUrl = intent?.getStringExtra("pollUrl") ?: ""
        appKey = intent?.getStringExtra("appKey") ?: ""
        // Must precede startForeground, which needs an existing channel on Android 8 and later;
        // recreating the same channel on each start changes nothing.
        notifications.createNotificationChannel(NotificationChannel("live", "Live match", NotificationManager.IMPORTANCE_LOW))
        startForeground(1, notification("Waiting for the score", true))
        stopPolling()
        poller = Executors.newSingleThreadScheduledExecutor()
        // Delay 0 runs the first poll at once; each next run starts 30 s after the previous one
        // ends, so runs never overlap, and a run that throws cancels all later ones.
        poller!!.scheduleWithFixedDelay(TaskRunnable(13, this), 0, 30, TimeUnit.SECONDS)
        // If the process is killed, the system restarts the service with the last intent,
        // restoring fixture, URL and key.
        return START_REDELIVER_INTENT
    }

    fun show(text: String, ongoing: Boolean) = notifications.notify(1, notification(text, ongoing))

    private val notifications get() = getSystemService(NotificationManager::class.java)!!

    private fun notification(text: String, ongoing: Boolean): Notification = Notification.Builder(this, "live")
        .setSmallIcon(android.R.drawable.stat_notify_sync)
        .setContentTitle("Live match")
        .setContentText(text)
        .setOngoing(ongoing)
        .build()

    /**
     * Does nothing before the first start; shutdownNow interrupts a running poll and drops later
     * runs, and the field keeps the shut-down executor.
     */
    fun stopPolling() {
        poller?.shutdownNow()
    }

    override fun onDestroy() {
        stopPolling()
        super.onDestroy()
    }
}
