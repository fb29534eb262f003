/*
 * Lets a result be either a value or a Failure wrapping an exception; throwOnFailure rethrows that
 * exception and lets any other value pass.
 */
package results

object ResultUtils {
    @JvmStatic
    fun throwOnFailure(result: Any?) {
        if (result is Failure) throw result.exception
    }
}

class Failure(val exception: Throwable)
