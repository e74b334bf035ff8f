package app.meeting.model

/** Which way a camera faces; sent and read as a map like AudioDeviceType. */
enum class CameraFacing {
    FRONT,
    REAR,
    EXTERNAL;

    fun toMap(): Map<String, Any> {
        return hashMapOf("facing" to name)
    }

    companion object {
        /** Throws if "facing" is absent or names no constant. */
        fun fromMap(map: Map<String, Any>): CameraFacing {
            return valueOf(map["facing"] as String)
        }
    }
}
