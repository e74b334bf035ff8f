/*
 * Describes an audio device by id and type, and converts it to and from a string-keyed map whose
 * "type" entry is the map form of AudioDeviceType; equality and hashing both use id and type.
 */
package app.meeting.model

class AudioDevice(
  private val id: String,
  val type: AudioDeviceType
) {
  fun toMap(): Map<String, Any> {
    return hashMapOf(
      "id" to id,
      "type" to type.toMap()
    )
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AudioDevice) return false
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
    return "DyteAudioDevice(id=$id, type=$type)"
  }

  companion object Factory {
    /**
     * Reads the map shape that toMap writes, so a missing or wrongly typed entry makes its cast
     * throw.
     */
    fun fromMap(map: Map<String, Any>): AudioDevice {
      val id = map["id"] as String
      val typeMap = map["type"] as Map<String, Any>
      val type = AudioDeviceType.fromMap(typeMap)
      return AudioDevice(id, type)
    }
  }
}
