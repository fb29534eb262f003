// Stand-in: a Flutter host class; keeps what h() was given.
package io.flutter.plugin.platform

class p_2 {
    var lastH: Boolean? = null

    fun h(value: Boolean) {
        lastH = value
    }
}
