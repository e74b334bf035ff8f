/*
 * Lists four waiting-room type constants, each paired with its wire integer 0 to 3. The adapter
 * maps incoming integers back through fromValue, with WAITING_ROOM_TYPE_NONE as the default.
 */
package socket.preset

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

public enum class WaitingRoomType2(
  override val `value`: Int,
) : WireEnum {
  WAITING_ROOM_TYPE_NONE(0),

  WAITING_ROOM_TYPE_SKIP(1),

  WAITING_ROOM_TYPE_ON_PRIVILEGED_USER_ENTRY(2),

  WAITING_ROOM_TYPE_SKIP_ON_ACCEPT(3),
  ;

  public companion object {
    public val ADAPTER: ProtoAdapter<WaitingRoomType2> = object : EnumAdapter<WaitingRoomType2>(
      WaitingRoomType2::class, 
      Syntax.PROTO_3,
      WAITING_ROOM_TYPE_NONE
    ) {
      override fun fromValue(`value`: Int): WaitingRoomType2? = WaitingRoomType2.fromValue(value)
    }

    /**
     * Any number outside 0 to 3 returns null and is not mapped to a constant, so the caller
     * decides how to handle it.
     */
    public fun fromValue(`value`: Int): WaitingRoomType2? = when (value) {
      0 -> WAITING_ROOM_TYPE_NONE
      1 -> WAITING_ROOM_TYPE_SKIP
      2 -> WAITING_ROOM_TYPE_ON_PRIVILEGED_USER_ENTRY
      3 -> WAITING_ROOM_TYPE_SKIP_ON_ACCEPT
      else -> null
    }
  }
}
