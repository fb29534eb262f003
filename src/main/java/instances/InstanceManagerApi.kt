/*
 * Holds the messenger for instance-manager messages; the shared codec is created only on first
 * access.
 */
package instances

import io.flutter.plugin.common.BinaryMessenger
import messaging.MessageCodec

class InstanceManagerApi(val messenger: BinaryMessenger) {
    companion object {
        val codec = lazy { MessageCodec() }
    }
}
