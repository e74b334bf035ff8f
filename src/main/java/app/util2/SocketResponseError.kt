/*
 * Lists socket response failures, a timeout and a null response, by code only.
 */
package app.util2

enum class SocketResponseError(val code: Int) {
    Get_Socket_Response_Timeout(
        code = 12
    ),
    Get_Socket_Response_Is_Null(
        code = 13
    ),
    ;
}
