/*
 * Maps the two session targets to their wire numbers, with PUBLISHER (0) as the proto3 default the
 * adapter falls back to.
 */
package app.media

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireEnum

enum class SessionTarget(override val value: Int) : WireEnum {
  PUBLISHER(0),
  SUBSCRIBER(1);

  companion object {
    val ADAPTER: ProtoAdapter<SessionTarget> = object : EnumAdapter<SessionTarget>(
      SessionTarget::class,
      PROTO_3,
      PUBLISHER
    ) {
      override fun fromValue(value: Int): SessionTarget? = SessionTarget.fromValue(value)
    }

    /**
     * Returns null for any other number, which makes the adapter report an unknown constant.
     */
    fun fromValue(value: Int): SessionTarget? = when (value) {
      0 -> PUBLISHER
      1 -> SUBSCRIBER
      else -> null
    }
  }
}
