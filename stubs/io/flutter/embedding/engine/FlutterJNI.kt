// Stand-in: the Flutter engine (host); records the prefetch.
package io.flutter.embedding.engine

class FlutterJNI {
    var fontManagerPrefetched = false

    /**
     * Only sets a flag; the engine's version calls into native code.
     */
    fun prefetchDefaultFontManager() {
        fontManagerPrefetched = true
    }
}
