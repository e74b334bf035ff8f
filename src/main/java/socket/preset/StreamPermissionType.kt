/*
 * Lists the stream permission states with their wire numbers 0 to 3, and supplies the adapter that
 * StreamPermission uses to read and write them as varints.
 */
package socket.preset

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

enum class StreamPermissionType(override val value: Int) : WireEnum {
    STREAM_PERMISSION_TYPE_NONE(0),
    STREAM_PERMISSION_TYPE_ALLOWED(1),
    STREAM_PERMISSION_TYPE_NOT_ALLOWED(2),
    STREAM_PERMISSION_TYPE_CAN_REQUEST(3),
    ;

    companion object {
        val ADAPTER: ProtoAdapter<StreamPermissionType> = object : EnumAdapter<StreamPermissionType>(
            StreamPermissionType::class,
            Syntax.PROTO_3,
            STREAM_PERMISSION_TYPE_NONE) {
            override fun fromValue(value: Int): StreamPermissionType? = StreamPermissionType.fromValue(value)
        }

        /**
         * Any number outside 0 to 3 returns null, which the adapter's decode reports as
         * EnumConstantNotFoundException.
         */
        fun fromValue(value: Int): StreamPermissionType? = when (value) {
            0 -> STREAM_PERMISSION_TYPE_NONE
            1 -> STREAM_PERMISSION_TYPE_ALLOWED
            2 -> STREAM_PERMISSION_TYPE_NOT_ALLOWED
            3 -> STREAM_PERMISSION_TYPE_CAN_REQUEST
            else -> null
        }
    }
}
