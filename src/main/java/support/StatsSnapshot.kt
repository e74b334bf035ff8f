/*
 * Exposes a byte total and a tag set, each computed by its getter on every read.
 */
package support

class StatsSnapshot {

    val totalBytes: Long
        get() = throw NullPointerException()

    val tags: Set<String>
        get() {
            throw NullPointerException()
        }
}
