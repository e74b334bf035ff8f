/*
 * Carries sync settings; toString quotes syncType in single quotes but leaves the numeric fields
 * bare.
 */
package analytics.batch

internal class SyncMeta(
    val id: Int,
    val syncInterval: Long,
    val syncType: String
) {
    override fun toString(): String {
        return "SyncMeta(id=$id, syncInterval=$syncInterval, syncType='$syncType')"
    }
}
