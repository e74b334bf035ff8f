/*
 * Maps the two media kinds to their wire integers and supplies the proto3 enum adapter that reads
 * and writes them, with AUDIO as the default.
 */
package app.media

import com.squareup.wire.EnumAdapter
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum

public enum class MediaKind(
  override val value: Int,
) : WireEnum {
  AUDIO(0),
  VIDEO(1),
  ;

  public companion object {
    public val ADAPTER: ProtoAdapter<MediaKind> = object : EnumAdapter<MediaKind>(
      MediaKind::class,
      Syntax.PROTO_3,
      AUDIO
    ) {
      override fun fromValue(value: Int): MediaKind? = MediaKind.fromValue(value)
    }

    /**
     * Any other integer, such as 2, gives null; ProducerState's decoder catches the resulting
     * EnumConstantNotFoundException.
     */
    public fun fromValue(value: Int): MediaKind? = when (value) {
      0 -> AUDIO
      1 -> VIDEO
      else -> null
    }
  }
}
