// Stand-in for the Flutter engine's embedding API (io.flutter; the engine is not served by Maven
// Central). The standard codec: null, booleans, Int, Long, Double, String, byte/int/long/double
// arrays, lists and maps, each value a type byte and then its bytes, little-endian. Sizes take
// one byte below 254, else 254 and two bytes or 255 and four; doubles and long/double arrays
// sit on 8-byte offsets, int arrays on 4-byte ones. Subclasses add types with own type bytes.
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

open class StandardMessageCodec : MessageCodec<Any?> {

    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val stream = ByteArrayOutputStream()
        writeValue(stream, message)
        return ByteBuffer.wrap(stream.toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        // Unlike Flutter, which reads in the platform's native byte order and throws "Message
        // corrupted" when bytes remain after the value, this stub always reads little-endian and
        // ignores trailing bytes.
        return readValue(message.order(ByteOrder.LITTLE_ENDIAN))
    }

    protected open fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        // Flutter also writes BigInteger (type 5), float arrays (type 14), any CharSequence as a
        // string and JSONObject.NULL as null; this stub throws IllegalArgumentException for all of
        // them.
        when (value) {
            null -> stream.write(NULL)
            true -> stream.write(TRUE)
            false -> stream.write(FALSE)
            is Int, is Short, is Byte -> {
                stream.write(INT)
                writeNumber(stream, 4, (value as Number).toLong())
            }
            is Long -> {
                stream.write(LONG)
                writeNumber(stream, 8, value)
            }
            is Double, is Float -> {
                stream.write(DOUBLE)
                align(stream, 8)
                writeNumber(stream, 8, (value as Number).toDouble().toRawBits())
            }
            is String -> {
                stream.write(STRING)
                writeBytes(stream, value.toByteArray(Charsets.UTF_8))
            }
            is ByteArray -> {
                stream.write(BYTE_ARRAY)
                writeBytes(stream, value)
            }
            is IntArray -> {
                stream.write(INT_ARRAY)
                writeSize(stream, value.size)
                align(stream, 4)
                value.forEach { writeNumber(stream, 4, it.toLong()) }
            }
            is LongArray -> {
                stream.write(LONG_ARRAY)
                writeSize(stream, value.size)
                align(stream, 8)
                value.forEach { writeNumber(stream, 8, it) }
            }
            is DoubleArray -> {
                stream.write(DOUBLE_ARRAY)
                writeSize(stream, value.size)
                align(stream, 8)
                value.forEach { writeNumber(stream, 8, it.toRawBits()) }
            }
            is List<*> -> {
                stream.write(LIST)
                writeSize(stream, value.size)
                value.forEach { writeValue(stream, it) }
            }
            is Map<*, *> -> {
                stream.write(MAP)
                writeSize(stream, value.size)
                value.forEach { (key, item) ->
                    writeValue(stream, key)
                    writeValue(stream, item)
                }
            }
            else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value.javaClass}'")
        }
    }

    /**
     * Flutter throws "Message corrupted" when the buffer is empty; here buffer.get() throws
     * BufferUnderflowException instead.
     */
    protected fun readValue(buffer: ByteBuffer): Any? = readValueOfType(buffer.get(), buffer)

    /**
     * Types 5 and 14, which Flutter reads as a BigInteger and a float array, throw "Message
     * corrupted" in this stub.
     */
    protected open fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? =
        when (type.toInt()) {
            NULL -> null
            TRUE -> true
            FALSE -> false
            INT -> buffer.int
            LONG -> buffer.long
            DOUBLE -> {
                align(buffer, 8)
                buffer.double
            }
            STRING -> String(readBytes(buffer), Charsets.UTF_8)
            BYTE_ARRAY -> readBytes(buffer)
            INT_ARRAY -> readSize(buffer).let { size ->
                align(buffer, 4)
                IntArray(size) { buffer.int }
            }
            LONG_ARRAY -> readSize(buffer).let { size ->
                align(buffer, 8)
                LongArray(size) { buffer.long }
            }
            DOUBLE_ARRAY -> readSize(buffer).let { size ->
                align(buffer, 8)
                DoubleArray(size) { buffer.double }
            }
            LIST -> ArrayList<Any?>().apply { repeat(readSize(buffer)) { add(readValue(buffer)) } }
            MAP -> LinkedHashMap<Any?, Any?>().apply {
                repeat(readSize(buffer)) { put(readValue(buffer), readValue(buffer)) }
            }
            else -> throw IllegalArgumentException("Message corrupted: type $type")
        }

    private fun writeNumber(stream: ByteArrayOutputStream, bytes: Int, value: Long) {
        for (i in 0 until bytes) stream.write((value shr (8 * i)).toInt() and 0xff)
    }

    private fun writeSize(stream: ByteArrayOutputStream, size: Int) {
        when {
            size < 254 -> stream.write(size)
            size <= 0xffff -> {
                stream.write(254)
                writeNumber(stream, 2, size.toLong())
            }
            else -> {
                stream.write(255)
                writeNumber(stream, 4, size.toLong())
            }
        }
    }

    private fun writeBytes(stream: ByteArrayOutputStream, bytes: ByteArray) {
        writeSize(stream, bytes.size)
        stream.write(bytes)
    }

    private fun align(stream: ByteArrayOutputStream, alignment: Int) {
        repeat((alignment - stream.size() % alignment) % alignment) { stream.write(0) }
    }

    private fun readSize(buffer: ByteBuffer): Int =
        when (val size = buffer.get().toInt() and 0xff) {
            254 -> buffer.short.toInt() and 0xffff
            255 -> buffer.int
            else -> size
        }

    private fun readBytes(buffer: ByteBuffer): ByteArray = ByteArray(readSize(buffer)).also { buffer.get(it) }

    private fun align(buffer: ByteBuffer, alignment: Int) {
        buffer.position(buffer.position() + (alignment - buffer.position() % alignment) % alignment)
    }

    companion object {
        @JvmField
        val INSTANCE = StandardMessageCodec()

        private const val NULL = 0
        private const val TRUE = 1
        private const val FALSE = 2
        private const val INT = 3
        private const val LONG = 4
        private const val DOUBLE = 6
        private const val STRING = 7
        private const val BYTE_ARRAY = 8
        private const val INT_ARRAY = 9
        private const val LONG_ARRAY = 10
        private const val DOUBLE_ARRAY = 11
        private const val LIST = 12
        private const val MAP = 13
    }
}
