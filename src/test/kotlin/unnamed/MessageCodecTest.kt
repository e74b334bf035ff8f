package unnamed

import io.flutter.plugin.common.StandardMessageCodec
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MessageCodecTest {
    // The codec is file-private, as the generated code leaves it.
    private val codec = Class.forName("unnamed.MessageCodec").getField("INSTANCE").get(null) as StandardMessageCodec

    private fun roundTrip(value: Any?): Any? = codec.decodeMessage(codec.encodeMessage(value)!!.also { it.rewind() })

    @Test
    fun itsMessagesGoUnderTheirOwnTagsAndOtherValuesAsTheStandardCodecWrites() {
        assertEquals(ToggleMessage(true), roundTrip(ToggleMessage(true)))
        assertEquals(IsEnabledMessage(false), roundTrip(IsEnabledMessage(false)))
        assertEquals(listOf("a", 1, mapOf("k" to 2.5)), roundTrip(listOf("a", 1, mapOf("k" to 2.5))))
        // Tag 129 over a value that is not a list reads as null.
        val notAList = ByteBuffer.wrap(byteArrayOf(129.toByte()) + codec.encodeMessage("x")!!.let { b -> ByteArray(b.remaining()).also { b.get(it) } })
        assertNull(codec.decodeMessage(notAList))
    }
}
