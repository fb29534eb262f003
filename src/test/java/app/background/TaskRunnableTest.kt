/*
 * Robolectric tests for TaskRunnable, built here from a kind number and a target object, covering
 * each kind: joined list storage, intent handling, one-shot dispatch, serial draining, engine
 * calls, lifecycle events, queue draining, writes of marked values and caches, and the instance
 * sweep. Each test runs the task synchronously with run() and then reads back state left in
 * preferences, logs, holders or the recording host classes.
 */
package app.background

import android.content.Intent
import android.os.*
import androidx.lifecycle.ProcessLifecycleOwner
import cache.ObservableCache
import com.google.android.gms.tasks.TaskCompletionSource
import components.TaskRunner
import engine.*
import instances.*
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.p_2
import java.time.Duration
import java.util.concurrent.*
import java.util.concurrent.atomic.*
import jobs.DispatchHolder
import messaging.ActionRunnable
import operations.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pending.PendingValue
import prefs.StringListPrefsWriter
import serial.SerialExecutor
import storage.*

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    // Preferences from Robolectric's application, which is created anew for each test, so every
    // test starts with an empty file.
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", 0)
    // Side effects are appended as they happen, so tests can assert order as well as occurrence.
    private val log = mutableListOf<String>()

    @Test
    fun listIsStoredJoined() {
        TaskRunnable(0, StringListPrefsWriter(prefs, "list", listOf("a", "b"), ",")).run()
        // The trailing comma shows the separator follows every item, the last one included.
        assertEquals("a,b,", prefs.getString("list", null))
    }

    @Test
    fun slowIntentIsLoggedAndFinished() {
        val source = TaskCompletionSource<Void?>()
        TaskRunnable(1, IntentTaskHolder(Intent("PUSH"), source)).run()
        // single() also requires exactly one line under that tag, and that line must mention the
        // intent's action.
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").single().msg.contains("PUSH"))
        assertTrue(source.isComplete)
    }

    @Test
    fun dispatchedRunnableRunsOnceAndIsCleared() {
        // The executor logs, then runs the runnable it is given twice.
        val holder = DispatchHolder({ log += "ran" }) { log += "dispatched"; it.run(); it.run() }
        TaskRunnable(2, holder).run()
        // Only one "ran" despite the double call: the dispatched runnable runs the holder's work
        // at most once and then clears it.
        assertEquals(listOf("dispatched", "ran"), log)
        assertNull(holder.runnable)
    }

    @Test
    fun actionAndOperationsRun() {
        val holder = OperationHolder { log += "op $it" }
        TaskRunnable(3, ActionRunnable { log += "action" }).run()
        TaskRunnable(4, holder).run()
        // The two-argument constructor also ends with the holder receiving null, as the second "op
        // null" shows.
        TaskRunnable(holder, Operation()).run()
        assertEquals(listOf("action", "op null", "op null"), log)
    }

    @Test
    fun serialRunsOneAtATimeInOrder() {
        val running = AtomicBoolean(true)
        // Each runnable logs its number and the running flag as seen while it runs.
        val queue = ConcurrentLinkedQueue((1..3).map { n -> Runnable { log += "$n ${running.get()}" } })
        val serial = SerialExecutor(Executor { it.run() }, queue, running)
        TaskRunnable(5, serial).run()
        // With running already true, another drain counts as active, so nothing runs and all three
        // stay queued.
        assertEquals(3, queue.size)
        running.set(false)
        TaskRunnable(5, serial).run()
        // Once the flag is clear, the call claims it, runs all three in order with the flag set,
        // then clears it again.
        assertEquals(listOf("1 true", "2 true", "3 true"), log)
        assertFalse(running.get())
    }

    @Test
    fun engineAndPlatformAreCalled() {
        val jni = FlutterJNI()
        val platform = p_2()
        TaskRunnable(6, FontLoaderContext(FontLoader(jni))).run()
        TaskRunnable(12, platform).run()
        // Task 6 must prefetch the default font manager and task 12 must pass false to h.
        assertEquals("true false", "${jni.fontManagerPrefetched} ${platform.lastH}")
    }

    @Test
    fun lifecyclePausesThenStops() {
        val owner = ProcessLifecycleOwner()
        val resumed = ProcessLifecycleOwner().apply { resumedCounter = 1 }
        TaskRunnable(7, owner).run()
        TaskRunnable(7, resumed).run()
        // With no resumed count the task sends ON_PAUSE then ON_STOP and sets stopSent; with one
        // resumed it sends nothing.
        assertEquals("[ON_PAUSE, ON_STOP] true, [] false", "${owner.registry.events} ${owner.stopSent}, ${resumed.registry.events} ${resumed.stopSent}")
    }

    @Test
    fun runnerRunsPendingUntilEmpty() {
        val runner = TaskRunner()
        runner.pending += Runnable { log += "a"; runner.pending += Runnable { log += "c" } }
        runner.pending += Runnable { log += "b" }
        TaskRunnable(9, runner).run()
        // "c" is added while the drain runs and still runs, after "b", since polling stops only at
        // an empty queue.
        assertEquals(listOf("a", "b", "c"), log)
    }

    @Test
    fun onlyMarkedValueAndCacheAreWritten() {
        val value = PendingValue(AtomicMarkableReference("v1", true), PrefsStore(prefs), "key")
        TaskRunnable(10, value).run()
        value.markedRef.set("v2", false)
        TaskRunnable(10, value).run()
        // Only the marked "v1" reaches prefs, and writing clears the mark; "v2", set unmarked, is
        // skipped.
        assertEquals("v1", prefs.getString("key", null))
        assertFalse(value.markedRef.isMarked)

        val entries = ObservableCache.Entries(mapOf("a" to CacheEntry("1"), "b" to CacheEntry("2")))
        val cache = ObservableCache(AtomicReference("task"), AtomicMarkableReference(entries, false), value, "t")
        TaskRunnable(11, cache).run()
        // An unmarked cache writes nothing under "key.t", the owner's key joined with the target.
        assertNull(prefs.getString("key.t", null))
        cache.cache.set(entries, true)
        TaskRunnable(11, cache).run()
        assertEquals("""{"a":"1","b":"2"}""", prefs.getString("key.t", null))
        // After marking, the map is written as JSON, latest is reset to null and the mark cleared.
        assertEquals("null false", "${cache.latest.get()} ${cache.cache.isMarked}")
    }

    @Test
    fun clearedInstanceIsDroppedAndReported() {
        val messenger = BinaryMessenger()
        val manager = InstanceManager(InstanceManager.Messenger(InstanceManagerApi(messenger)), Handler(Looper.getMainLooper()))
        val ref = WeakInstanceRef(Any(), manager.referenceQueue)
        // Registers one reference under id 7 in all three maps.
        manager.weakRefToId[ref] = 7L
        manager.instances[7L] = ref
        manager.weakInstances[7L] = ref
        // Enqueuing by hand does what collection would, without waiting for the garbage collector.
        ref.enqueue()
        // Advancing the main looper 3 s runs the sweep posted at the default 3000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("{} {} {}", "${manager.instances} ${manager.weakInstances} ${manager.weakRefToId}")
        val (channel, bytes) = messenger.sent.single()
        // One message, on a channel ending in removeStrongReference, carries the dropped ids as
        // JSON, here [7].
        assertEquals("removeStrongReference [7]", channel.substringAfterLast('.') + " " + String(bytes))
        // The sweep has posted itself again.
        assertTrue(manager.handler.hasCallbacks(manager.removeTask))

        manager.closed = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Once closed is set, the next sweep no longer reposts itself.
        assertFalse(manager.handler.hasCallbacks(manager.removeTask))
    }
}
