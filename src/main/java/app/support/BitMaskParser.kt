package app.support

/**
 * Reads an eight-character pattern such as "x1xx0000" as a byte: each position holding ch gives a
 * 1 bit, the first character being the highest bit.
 */
object BitMaskParser {
    fun parseMask(ch: String, s: String): Int =
        s.fold(0) { mask, c -> (mask shl 1) or (if (c.toString() == ch) 1 else 0) }
}
