/*
 * Turns a message into UTF-8 JSON bytes; for example, a list holding 7 becomes [7].
 */
package messaging

import org.json.JSONObject

class MessageCodec {
    fun encode(message: Any?): ByteArray = JSONObject.wrap(message).toString().toByteArray()
}
