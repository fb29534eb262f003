// Stand-in: Flutter's messenger (host); keeps what is sent where, answers at once.
package io.flutter.plugin.common

class BinaryMessenger {
    val sent = mutableListOf<Pair<String, ByteArray>>()

    fun send(channel: String, message: ByteArray, reply: () -> Unit) {
        sent += channel to message
        reply()
    }
}
