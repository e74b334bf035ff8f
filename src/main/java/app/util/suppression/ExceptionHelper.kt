/*
 * Finds Throwable's addSuppressed by reflection once, on first use of SuppressionMethods, and
 * calls it through an overridable method that does nothing if no match was found.
 */
package app.util.suppression

import java.lang.reflect.Method
import kotlin.random.Random
import threadlocalrandom.ThreadLocalRandomSource

open class ExceptionHelper {
    private object SuppressionMethods {
        val addSuppressedMethod: Method?
        val getSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            // Also requires a single Throwable parameter, so no other overload is picked.
            addSuppressedMethod = throwableMethods.firstOrNull {
                it.name == "addSuppressed" &&
                        it.parameterTypes.singleOrNull() == Throwable::class.java
            }

            getSuppressedMethod = throwableMethods.firstOrNull { it.name == "getSuppressed" }
        }
    }

    open fun createRandom(): Random = ThreadLocalRandomSource()

    open fun addSuppressedCompat(cause: Throwable, exception: Throwable) {
        SuppressionMethods.addSuppressedMethod?.invoke(cause, exception)
    }
}
