package ranges

/**
 * An iterator over a progression of values of type `Char`.
 * @property step the number by which the value is incremented on each step.
 */
class CharRangeIterator(start: Char, end: Char, private val step: Int) : CharIterator() {
    /**
     * Stepping and comparison use the Int code of each char, and nextChar converts it back with
     * toChar.
     */
    private val end = end.toInt()
    private var hasNext = if (step > 0) start <= end else start >= end
    private var next = if (hasNext) start.toInt() else this.end

    override fun hasNext(): Boolean = hasNext

    override fun nextChar(): Char {
        val value = next
        // The loop ends only when value equals end, so end must be a whole number of steps from
        // start.
        if (value == end) {
            if (!hasNext) throw kotlin.NoSuchElementException()
            hasNext = false
        } else {
            next += step
        }
        return value.toChar()
    }
}
