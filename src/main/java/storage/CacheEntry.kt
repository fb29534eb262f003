/*
 * Single string value of a cache entry; PrefsStore.writeMap stores only this string.
 */
package storage

class CacheEntry(val value: String)
