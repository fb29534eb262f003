/*
 * One-method callback taking an operation that may be null.
 */
package operations

fun interface OperationHolder {
    fun runOperation(operation: Operation?)
}
