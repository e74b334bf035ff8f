/*
 * Lists reasons audio or video production cannot start, each with a code from 2000 to 2005 and a
 * message.
 */
package app.util2

enum class ProductionErrorCode(val code: Int, val message: String) {
    /**
     * Entries come in audio and video pairs at three levels: the meeting does not support it, the
     * user is not allowed, or platform permission is missing.
     */
    Audio_Prod_Not_Supported(
        code = 2000,
        message = "Current meeting does not support audio production"
    ),
    Video_Prod_Not_Supported(
        code = 2001,
        message = "Current meeting does not support video production"
    ),
    Audio_Not_Allowed(
        code = 2002,
        message = "User not allowed to produce audio"
    ),
    Video_Not_Allowed(
        code = 2003,
        message = "User not allowed to produce video"
    ),
    Audio_Not_Permitted(
        code = 2004,
        message = "User does not have platform permission produce audio"
    ),
    Video_Not_Permitted(
        code = 2005,
        message = "User does not have platform permission produce video"
    ),
    ;
}
