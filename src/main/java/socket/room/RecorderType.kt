package socket.room

import wa.a0_2
import wa.c_2
import wa.m_2
import wa.z_2

enum class RecorderType(
  override val value: Int
) : a0_2 {
    RECORDER_TYPE_NONE(0),
    RECORDER_TYPE_RECORDER(1),
    RECORDER_TYPE_LIVESTREAMER(2)
  ;

  companion object {
    val ADAPTER: m_2<RecorderType> = object : c_2<RecorderType>(
        RecorderType::class, 
        z_2.PROTO_3, 
        RECORDER_TYPE_NONE
    ) {
      override fun v(value: Int): RecorderType? = RecorderType.fromValue(value)
    }

    /**
     * Values outside 0–2, for example 3, give null rather than any constant.
     */
    fun fromValue(value: Int): RecorderType? = when(value) {
        0 -> RECORDER_TYPE_NONE
        1 -> RECORDER_TYPE_RECORDER
        2 -> RECORDER_TYPE_LIVESTREAMER
        else -> null
      }
  }
}
