/*
 * Holds the FlutterJNI instance on which the default font manager gets prefetched.
 */
package engine

import io.flutter.embedding.engine.FlutterJNI

class FontLoader(val flutterJni: FlutterJNI)
