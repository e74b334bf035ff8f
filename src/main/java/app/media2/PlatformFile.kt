/*
 * File held in memory with its name, bytes, size and optional MIME type, with equality based on
 * contents.
 */
package app.media2

data class PlatformFile(
    val name: String,
    val content: ByteArray,
    val size: Long,
    val mimeType: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PlatformFile

        if (name != other.name) return false
        // Compares bytes element by element, because ByteArray equality checks identity, so equal
        // bytes in separate arrays still match.
        if (!content.contentEquals(other.content)) return false
        if (size != other.size) return false
        if (mimeType != other.mimeType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // Uses the content hash so that equal instances hash alike.
        result = 31 * result + content.contentHashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        return result
    }
}
