/*
 * Notification fields. Every one except extras may be null.
 */
package payload

data class OfferPayload(
    val label: String?,
    val category: String?,
    val title: String?,
    val identifier: String?,
    val content: String?,
    val keyword: String?,
    val extras: Map<String, String>,
)
