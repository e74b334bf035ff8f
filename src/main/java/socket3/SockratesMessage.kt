/*
 * Wraps a payload as bytes or text. Binary overrides equality to compare array contents, since
 * data-class arrays otherwise compare by reference.
 */
package socket3

sealed class SockratesMessage {
    data class Binary(val message: ByteArray) : SockratesMessage() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Binary
            return message.contentEquals(other.message)
        }

        override fun hashCode(): Int = message.contentHashCode()
    }
    data class Text(val message: String) : SockratesMessage()
}
