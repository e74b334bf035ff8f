/*
 * Lists meeting setup and join failures, each with a fixed numeric code and a readable message;
 * codes are set explicitly and skip 1001 and 1004, so they do not match the entries' ordinals.
 */
package app.util2

enum class MeetingErrorCode(val code: Int, val message: String) {
    Invalid_Auth_Token(
        code = 1000,
        message = "Invalid auth token"
    ),
    Meeting_Init_Failed(
        code = 1002,
        message = "Failed to initialize meeting"
    ),
    Invalid_Base_Url(
        code = 1003,
        message = "Invalid base url"
    ),
    Join_Room_Failed(
        code = 1005,
        message = "Failed to join room"
    ),
    Unauthorised_Participant(
        code = 1006,
        message = "Unauthorised participant. Please check the auth-token."
    ),
    Inactive_Meeting(
        code = 1007,
        message = "Meeting is INACTIVE, cannot join."
    ),
    /**
     * The only entry outside the 1000 range.
     */
    Unknown_Error(
        code = 4000,
        message = "Something went wrong"
    ),
    ;
}
