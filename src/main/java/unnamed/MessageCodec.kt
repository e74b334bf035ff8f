/*
 * Extends Flutter's standard codec so the two message classes travel as one tag byte followed by
 * their field list. Writing emits the tag and then the flattened list, and reading matches the tag
 * and rebuilds the object from that list.
 */
package unnamed

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

import io.flutter.plugin.common.StandardMessageCodec

private object MessageCodec: StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      // Tag 128 must match the byte written for IsEnabledMessage below; a payload that is not a
      // list decodes to null.
      128.toByte() -> {
        return (readValue(buffer) as? List<Any>)?.let {
          IsEnabledMessage.decode(it)
        }
      }
      129.toByte() -> {
        return (readValue(buffer) as? List<Any>)?.let {
          ToggleMessage.decode(it)
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?)   {
    when (value) {
      is IsEnabledMessage -> {
        // The tag goes out before the list so that readValueOfType can choose the decoder before
        // reading the fields.
        stream.write(128)
        writeValue(stream, value.toList())
      }
      is ToggleMessage -> {
        stream.write(129)
        writeValue(stream, value.toList())
      }
      else ->     super.writeValue(stream, value)
    }
  }
}
