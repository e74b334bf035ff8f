/*
 * A Wire proto3 enum for socket.room Capabilities. Its only constant is CAPABILITIES_UNSPECIFIED,
 * with value 0.
 */
package socket.room

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

enum class Capabilities(override val value: Int) : WireEnum {
    CAPABILITIES_UNSPECIFIED(0)
    ;

    companion object {
        /**
         * CAPABILITIES_UNSPECIFIED is passed as the proto3 default value of the enum.
         */
        val ADAPTER: ProtoAdapter<Capabilities> = object : EnumAdapter<Capabilities>(
            Capabilities::class,
            Syntax.PROTO_3,
            CAPABILITIES_UNSPECIFIED
        ) {
            // This delegates to the companion lookup, so the adapter and direct callers map
            // numbers to constants in the same way.
            override fun fromValue(value: Int): Capabilities? = Capabilities.fromValue(value)
        }

        /**
         * Values other than 0 give null, so JoinRoomRequest keeps them as unknown fields.
         */
        fun fromValue(value: Int): Capabilities? = when (value) {
            // Zero is the only number that maps to a constant.
            0 -> CAPABILITIES_UNSPECIFIED
            else -> null
        }
    }
}
