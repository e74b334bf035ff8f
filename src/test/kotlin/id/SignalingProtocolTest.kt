/*
 * Checks fixed sample codes of the preset, room and media request enums, for example 5 × 65536 + 1
 * = 327681 for UPDATE_USER_PRESET, and that no code repeats across all three enums.
 */
package id

import org.junit.Assert.assertEquals
import org.junit.Test

class SignalingProtocolTest {
    @Test
    fun eachKindOfRequestGetsItsOwnCodeRange() {
        assertEquals(5 * 65536 + 1, SignalingProtocol.PresetRequestType.UPDATE_USER_PRESET.code)
        assertEquals(3, SignalingProtocol.RoomRequestType.JOIN_ROOM.code)
        assertEquals(16777216 + 2, SignalingProtocol.MediaRequestType.PRODUCE.code)
        val all = SignalingProtocol.PresetRequestType.values().map { it.code } +
            SignalingProtocol.RoomRequestType.values().map { it.code } +
            SignalingProtocol.MediaRequestType.values().map { it.code }
        assertEquals(all.size, all.toSet().size)
    }
}
