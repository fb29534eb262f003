package prefs

import android.content.SharedPreferences

/** Stores [items] joined by [separator] under [key]; [items] is also the lock. */
class StringListPrefsWriter(
    val prefs: SharedPreferences, val key: String, val items: Collection<String>, val separator: String
)
