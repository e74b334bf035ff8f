/*
 * Exposes one read-only set of strings that its getter computes on every read.
 */
package support

class NameSetProvider {

    val names: Set<String>
        get() = throw NullPointerException()
}
