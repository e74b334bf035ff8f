/*
 * Lists recording failures, from missing preset permission through start, pause, resume and stop
 * errors to no active recording, each with a code from 12 to 17 and a message.
 */
package app.util2

enum class RecordingErrorCode(val code: Int, val message: String) {
    Record_Permission_Not_Given(
        code = 12,
        message = "Record permission is not given on preset editor."
    ),
    Recording_Start_Exception(
        code = 13,
        message = "Failed to start recording"
    ),
    Recording_Pause_Exception(
        code = 14,
        message = "Failed to pause recording"
    ),
    Recording_Resume_Exception(
        code = 15,
        message = "Failed to resume recording"
    ),
    Recording_Stop_Exception(
        code = 16,
        message = "Failed to stop recording"
    ),
    No_Active_Recording_Found(
        code = 17,
        message = "There is no active recording is in progress"
    ),
    ;
}
