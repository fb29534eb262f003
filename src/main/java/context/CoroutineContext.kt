/*
 * Aliases Kotlin's coroutine context type so other code imports it from this package.
 */
package context

typealias CoroutineContext = kotlin.coroutines.CoroutineContext
