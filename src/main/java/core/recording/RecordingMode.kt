/*
 * Defines three recording modes with their protobuf wire values. It also provides a Wire enum
 * adapter that converts them to and from integers under proto3, using BROWSER (0) as the default
 * value.
 */
package core.recording

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

enum class RecordingMode(override val value: Int) : WireEnum {
    BROWSER(0),
    TRACK(1),
    COMPOSITE(2);

    companion object {
        val ADAPTER: ProtoAdapter<RecordingMode> = object : EnumAdapter<RecordingMode>(
            RecordingMode::class,
            Syntax.PROTO_3,
            BROWSER
        ) {
            override fun fromValue(value: Int): RecordingMode? = RecordingMode.fromValue(value)
        }

        /**
         * Unknown values return null rather than throwing; for example, 3 gives null.
         */
        fun fromValue(value: Int): RecordingMode? = when (value) {
            0 -> BROWSER
            1 -> TRACK
            2 -> COMPOSITE
            else -> null
        }
    }
}
