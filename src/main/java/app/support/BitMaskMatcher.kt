package app.support

class BitMaskMatcher(private var matchString: String) {
    private val mask = BitMaskParser.parseMask("x", matchString).inv()
    private val expected = BitMaskParser.parseMask("1", matchString)

    // True when the bits selected by the mask equal the expected pattern
    fun matches(state: Int): Boolean {
        return expected == (state and mask)
    }
}
