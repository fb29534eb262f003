package pending

import java.util.concurrent.atomic.AtomicMarkableReference
import storage.PrefsStore

/** A value under [key], marked while it still has to be written to [store]. */
class PendingValue(val markedRef: AtomicMarkableReference<String?>, val store: PrefsStore, val key: String)
