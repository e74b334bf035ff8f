/*
 * Ties each recorder kind to its protobuf integer value, and gives ADAPTER, which reads and writes
 * these constants through fromValue.
 */
package socket.room

import com.squareup.wire.WireEnum
import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax

enum class RecorderType(
  override val value: Int
) : WireEnum {
    RECORDER_TYPE_NONE(0),
    RECORDER_TYPE_RECORDER(1),
    RECORDER_TYPE_LIVESTREAMER(2)
  ;

  companion object {
    val ADAPTER: ProtoAdapter<RecorderType> = object : EnumAdapter<RecorderType>(
        RecorderType::class, 
        Syntax.PROTO_3, 
        RECORDER_TYPE_NONE
    ) {
      override fun fromValue(value: Int): RecorderType? = RecorderType.fromValue(value)
    }

    /**
     * Any number other than 0, 1 or 2 gives null. For example, fromValue(3) returns null, and the
     * adapter's fromValue passes that on unchanged.
     */
    fun fromValue(value: Int): RecorderType? = when(value) {
        0 -> RECORDER_TYPE_NONE
        1 -> RECORDER_TYPE_RECORDER
        2 -> RECORDER_TYPE_LIVESTREAMER
        else -> null
      }
  }
}
