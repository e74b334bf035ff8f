/*
 * Declares two suspending init overloads for a media controller: one takes MeetingInfo with an
 * onStart callback, the other MeetingInfoV2 with an onStop callback.
 */
package controllers

import app.util2.SdkError
import app.meeting.model.MeetingInfo
import app.meeting.model.MeetingInfoV2

interface MediaControllerContract {
    suspend fun init(
        meetingInfo: MeetingInfo,
        onStart: (() -> Unit)? = null,
        onError: ((SdkError) -> Unit)? = null
    )

    suspend fun init(
        meetingInfo: MeetingInfoV2,
        onStop: (() -> Unit)? = null,
        onError: ((SdkError) -> Unit)? = null
    )
}
