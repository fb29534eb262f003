/*
 * Bundles the latest value and an atomically swapped entries map with the pending value whose
 * store and key receive that map for target.
 */
package cache

import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference
import pending.PendingValue
import storage.CacheEntry

/** A cache, marked while it has changes that [owner]'s store has not written for [target]. */
class ObservableCache(
    val latest: AtomicReference<Any?>, val cache: AtomicMarkableReference<Entries>, val owner: PendingValue, val target: String
) {
    /**
     * Wrapping the map lets the markable reference replace map and mark together in one atomic
     * set.
     */
    class Entries(val entries: Map<String, CacheEntry>)
}
