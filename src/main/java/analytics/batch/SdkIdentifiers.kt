/*
 * Declares a no-argument class exposing three read-only string properties, one non-null and two
 * nullable, through computed getters with no backing state.
 */
package analytics.batch

internal class SdkIdentifiers(
) {
    val sdkName: String
        get() {
            throw NullPointerException()
        }
    val sdkVersion: String?
        get() {
            throw NullPointerException()
        }
    val bundleId: String?
        get() {
            throw NullPointerException()
        }
}
