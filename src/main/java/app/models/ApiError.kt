/*
 * Serializable error that carries a numeric code and a message text.
 */
package app.models

import kotlinx.serialization.Serializable

@Serializable
data class ApiError(
    val code: Int,
    val message: String
)
