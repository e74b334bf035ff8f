/*
 * Holds either a success value or a SocketResult failure; Nothing fills the unused side.
 */
package socket3

sealed class SockratesResult<out SuccessT, out FailureT: SocketResult> {
    data class Success<out SuccessT>(val value: SuccessT) : SockratesResult<SuccessT, Nothing>()
    data class Failure<out FailureT: SocketResult>(val reason: FailureT) : SockratesResult<Nothing, FailureT>()
}
