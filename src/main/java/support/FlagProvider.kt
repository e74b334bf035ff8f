/*
 * Exposes one read-only Boolean property that its getter computes on every read.
 */
package support

class FlagProvider {

    val isEnabled: Boolean
        get() = throw NullPointerException()
}
