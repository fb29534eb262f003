package results

object ResultUtils {
    /** Throws the exception a [Failure] carries; any other value passes. */
    @JvmStatic
    fun throwOnFailure(result: Any?) {
        if (result is Failure) throw result.exception
    }
}

/** A result that carries the exception it failed with. */
class Failure(val exception: Throwable)
