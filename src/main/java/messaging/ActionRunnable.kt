/*
 * A no-argument action whose perform call returns no result.
 */
package messaging

fun interface ActionRunnable {
    fun perform()
}
