/*
 * Maps the five stage states to their proto3 wire numbers 0 to 4. It also gives Wire an enum
 * adapter that turns a decoded number back into a constant.
 */
package socket.room

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

enum class StageType(override val value: Int) : WireEnum {
    STAGE_TYPE_UNSPECIFIED(0),
    STAGE_TYPE_ON_STAGE(1),
    STAGE_TYPE_APPROVED_STAGE(2),
    STAGE_TYPE_REQUESTED_STAGE(3),
    STAGE_TYPE_OFF_STAGE(4)
    ;

    companion object {
        fun getAdapter(): ProtoAdapter<StageType> {
            return ADAPTER
        }

        /**
         * Any number outside 0 to 4 yields null rather than throwing.
         */
        fun fromValue(value: Int) = when (value) {
            0 -> StageType.STAGE_TYPE_UNSPECIFIED
            1 -> StageType.STAGE_TYPE_ON_STAGE
            2 -> StageType.STAGE_TYPE_APPROVED_STAGE
            3 -> StageType.STAGE_TYPE_REQUESTED_STAGE
            4 -> StageType.STAGE_TYPE_OFF_STAGE
            else -> null
        }

        /**
         * STAGE_TYPE_UNSPECIFIED is passed as the adapter's identity value, the proto3 default for
         * this enum.
         */
        val ADAPTER: ProtoAdapter<StageType> = object :
            EnumAdapter<StageType>(
                StageType::class,
                Syntax.PROTO_3,
                StageType.STAGE_TYPE_UNSPECIFIED
            ) {
            override fun fromValue(value: Int): StageType? {
                return StageType.Companion.fromValue(value)
            }
        }
    }
}
