package zb

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The JSON payload of a file chat message; the link is written and read under "link". */
@Serializable
data class FileInfo(
    val name: String,
    @SerialName("link") val url: String,
    val size: Long,
)
