/*
 * Runs one small background job chosen by an integer on an untyped payload that is cast to the
 * type that job needs. Some jobs re-post themselves: job 5 re-executes itself while its queue is
 * non-empty, job 2 wraps its holder in job 8, and job 14 re-posts its manager's removal task after
 * each sweep. Shared state sits in the payloads and is guarded by their own locks or atomics. A
 * payload of the wrong type for its kind fails with a ClassCastException.
 */
package app.background

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import cache.ObservableCache
import callbacks.IdWrapper
import components.RunnableHolder
import components.TaskRunner
import engine.FontLoaderContext
import holders.ResettableHolder
import instances.InstanceManager
import instances.InstanceManagerApi
import instances.WeakInstanceRef
import io.flutter.plugin.platform.p_2
import java.util.Collections
import java.util.HashMap
import jobs.DispatchHolder
import messaging.ActionRunnable
import operations.Operation
import operations.OperationHolder
import org.sustur.sustur_mobile.LiveMatchService
import pending.PendingValue
import prefs.StringListPrefsWriter
import scores.LiveScoreUpdate
import serial.SerialExecutor
import storage.CacheEntry

/**
 * Runs one of several small tasks, chosen by [kind], on the given [payload].
 */
class TaskRunnable(val kind: Int, val payload: Any) : Runnable {

    /**
     * Builds a kind-4 task on the holder; the operation argument is not stored.
     */
    constructor(taskHandlerProvider: OperationHolder, operation: Operation) : this(4, taskHandlerProvider)

    override fun run() {
        when (kind) {

            0 -> { val writer = payload as StringListPrefsWriter
                // Holding the list's lock keeps the items from changing mid-join. Every item gets
                // a trailing separator, so ["a","b"] with "," is saved as "a,b,".
                synchronized(writer.items) {
                    val editor = writer.prefs.edit()
                    val builder = StringBuilder()
                    for (s in writer.items) {
                        builder.append(s).append(writer.separator)
                    }
                    // commit() writes synchronously on this thread rather than in the background.
                    editor.putString(writer.key, builder.toString()).commit()
                }
            }
            1 -> { val holder = payload as IntentTaskHolder
                Log.w(
                    "FirebaseMessaging",
                    "Service took too long to process intent: ${holder.intent.action} finishing."
                )
                // Completes the waiting task with a null result after the warning.
                holder.taskSource.setResult(null)
            }
            2 -> { val holder = payload as DispatchHolder
                // Runs the holder through kind 8 on the holder's own dispatcher, so its runnable
                // runs at most once.
                holder.dispatcher.execute(TaskRunnable(8, holder))
            }
            3 -> { (payload as ActionRunnable).perform() }
            4 -> { (payload as OperationHolder).runOperation(null) }
            5 -> { val serial = payload as SerialExecutor
                val executor = serial.executor
                val queue = serial.queue
                val running = serial.running
                // Only one drain runs at a time. If another thread already holds the flag, this
                // call does nothing and leaves its command for that drain to pick up.
                if (running.compareAndSet(false, true)) {
                    try {
                        // Takes one command per pass, so other tasks on the executor can
                        // interleave between commands.
                        val command = queue.poll()
                        command?.run()
                    } finally {
                        running.set(false)
                        // Re-submits itself while commands remain. Because this happens in
                        // finally, a throwing command does not stall the queue.
                        if (!queue.isEmpty()) {
                            executor.execute(TaskRunnable(5, serial))
                        }
                    }
                }
            }
            6 ->{ val loaderContext = payload as FontLoaderContext
                loaderContext.loader.flutterJni.prefetchDefaultFontManager()
            }
            7 -> { val owner = payload as ProcessLifecycleOwner
                val registry = owner.registry
                // Pause is sent when resumedCounter is zero; stop follows only while pauseSent is
                // true, so stop cannot come first from here.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.startedCounter == 0) {
                    if (owner.pauseSent) {
                        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                        owner.stopSent = true
                    }
                }
            }
            8 -> { val holder = payload as RunnableHolder
                val localRunnable = holder.runnable
                // The runnable is cleared only after it returns, so it runs once. If it throws, it
                // stays set.
                if (localRunnable != null) {
                    localRunnable.run()
                    holder.runnable = null
                }
            }
            9 -> {
                TaskRunner.runPending(payload as TaskRunner)
            }
            10 -> {
                val pendingValue = payload as PendingValue
                var currentValue: String? = null
                var needsSave = false
                // The mark is read and cleared under the reference's lock, but the write happens
                // outside it. A value marked again during the write triggers another save on a
                // later run.
                synchronized(pendingValue.markedRef) {
                    if (pendingValue.markedRef.isMarked) {
                        needsSave = true
                        currentValue = pendingValue.markedRef.reference
                        pendingValue.markedRef.set(currentValue, false)
                    }
                }
                if (needsSave) {
                    pendingValue.store.writeValue(pendingValue.key, currentValue)
                }
            }
            11 -> {
                val observable = payload as ObservableCache
                // Clears the latest holder before taking the snapshot.
                observable.latest.set(null)
                var snapshot: Map<String, CacheEntry>? = null
                synchronized(observable) {
                    if (observable.cache.isMarked) {
                        val currentCache = observable.cache.reference
                        synchronized(currentCache) {
                            // Copies the entries under the cache's own lock, so the map that gets
                            // written cannot change while it is stored.
                            snapshot = Collections.unmodifiableMap(HashMap(currentCache.entries))
                        }
                        // Clears the mark but keeps the same map, so an unmarked cache is skipped
                        // on later runs.
                        observable.cache.set(observable.cache.reference, false)
                    }
                }
                if (snapshot != null) {
                    val owner = observable.owner
                    owner.store.writeMap(owner.key, snapshot!!, observable.target)
                }
            }
            12 -> { (payload as p_2).h(false) }
            13 -> {
                val service = payload as LiveMatchService

                var connection: java.net.HttpURLConnection? = null
                try {
                    val url = java.net.URL(service.pollUrl)
                    connection = url.openConnection() as java.net.HttpURLConnection
                    // Each timeout is 8000 ms, so a stalled server costs up to about 16 s per
                    // poll.
                    connection.connectTimeout = 8000
                    connection.readTimeout = 8000
                    connection.setRequestProperty("Accept", "application/json")
                    connection.setRequestProperty("X-App-Key", service.appKey)
                    connection.setRequestProperty("User-Agent", "MatchLive/0.1 (Android)")

                    // A non-200 reply ends the poll with no update.
                    if (connection.responseCode != java.net.HttpURLConnection.HTTP_OK) {
                        connection.disconnect()
                        return
                    }

                    val json = connection.inputStream.bufferedReader().use { it.readText() }
                    connection.disconnect()

                    val root = org.json.JSONObject(json)
                    // A missing data object or fixtures array ends the poll silently.
                    val data = root.optJSONObject("data") ?: return
                    val fixtures = data.optJSONArray("fixtures") ?: return

                    for (i in 0 until fixtures.length()) {
                        val f = fixtures.getJSONObject(i)
                        // optInt gives 0 when "id" is absent, so such entries match only a
                        // fixtureId of 0.
                        if (f.optInt("id") != service.fixtureId) continue

                        val score = f.optString("score", "")
                        val minute = f.optString("live_minute", "")
                        val statusLabel = f.optString("status_label", "")
                        val isCompleted = f.optBoolean("is_completed", false)
                        val isLive = f.optBoolean("is_live", false)

                        // Posts the first matching fixture's fields to the main handler; later
                        // matches are ignored.
                        service.mainHandler.post(LiveScoreUpdate(score, service, minute, statusLabel, isCompleted, isLive))
                        break
                    }
                } catch (_: Exception) {
                    connection?.disconnect()
                }
            }
            14 -> {
                val manager = payload as InstanceManager
                // A closed manager returns before re-posting, which ends the periodic sweep.
                if (manager.closed) {
                    return
                }
                // Drop every instance whose weak reference was cleared and report its identifier over the channel.
                while (true) {
                    val reference = manager.referenceQueue.poll() as WeakInstanceRef? ?: break
                    // References with no recorded identifier are skipped.
                    val identifier = manager.weakRefToId.remove(reference) ?: continue
                    manager.instances.remove(identifier)
                    manager.weakInstances.remove(identifier)
                    val api = manager.messenger.api
                    val callback = IdWrapper(identifier, 1)
                    MessageChannel(
                        api.messenger,
                        "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                        InstanceManagerApi.codec.value,
                        null,
                        15
                    ).send(listOf(identifier), TaskRunnable(22, callback))
                }
                // Schedules the next sweep after the manager's delay.
                manager.handler.postDelayed(manager.removeTask, manager.delay)
            }
            else -> { payload as ResettableHolder }
        }
    }
}
