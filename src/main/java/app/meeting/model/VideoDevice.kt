/*
 * Describes a camera by id and facing, with equality and hashing over both fields and conversion
 * to and from a string-keyed map.
 */
package app.meeting.model

class VideoDevice(
    val id: String,
    val type: CameraFacing) {
    fun toMap(): Map<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        map["id"] = id
        map["type"] = type.toMap()
        return map
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoDevice) return false

        if (id != other.id) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return "DyteVideoDevice(id=$id, type=$type)"
    }

    companion object {
        fun fromMap(map: Map<String, Any>): VideoDevice {
            // This expects "id" to hold a String and "type" to hold a nested map. A missing key or
            // a value of another type makes the cast throw.
            return VideoDevice(map["id"] as String, CameraFacing.fromMap(map["type"] as Map<String, Any>))
        }
    }
}
