/*
 * Writes to shared preferences synchronously through commit, blocking until the data is stored.
 */
package storage

import android.content.SharedPreferences
import org.json.JSONObject

class PrefsStore(val prefs: SharedPreferences) {
    fun writeValue(key: String, value: String?) {
        prefs.edit().putString(key, value).commit()
    }

    fun writeMap(key: String, entries: Map<String, CacheEntry>, target: String) {
        // Stores the map as one JSON object under key.target; key "key", target "t" and entry
        // a→"1" give {"a":"1"} under "key.t".
        prefs.edit().putString("$key.$target", JSONObject(entries.mapValues { it.value.value }).toString()).commit()
    }
}
