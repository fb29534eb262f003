/*
 * Encodes a message with the codec and sends it on the named channel; whatever the messenger
 * answers, reply runs without seeing the answer bytes.
 */
package app.background

import io.flutter.plugin.common.BinaryMessenger
import messaging.MessageCodec

class MessageChannel(
    val messenger: BinaryMessenger, val name: String, val codec: MessageCodec, val taskQueue: Any?, val flags: Int
) {
    fun send(message: Any?, reply: Runnable) {
        messenger.send(name, codec.encode(message)) { reply.run() }
    }
}
