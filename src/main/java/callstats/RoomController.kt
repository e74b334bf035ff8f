package callstats

/**
 * Last seen framesDecoded and totalSamplesReceived of a consumer, the baseline of the freeze checks.
 */
data class RoomController(var videoValue: Double?, var audioValue: Double?)
