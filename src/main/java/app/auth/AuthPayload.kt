/*
 * Wraps a peer identifier, exposed only through getPeerId.
 */
package app.auth

data class AuthPayload(
    private val peerId: String
) {
    fun getPeerId(): String {
        return this.peerId
    }
}
