package app.meeting.model

/** How a video view scales the frame into its bounds. */
enum class VideoScaleType {
    FIT,
    FILL
}
