package app.numeric

public class BitPatterns : FloatingPointBits() {
    public companion object {
        // Static forwarders to the parent's implementation.
        @JvmStatic
        public fun floatToIntBits(value: Float): Int = FloatingPointBits.floatToIntBits(value)

        @JvmStatic
        public fun doubleToLongBits(value: Double): Long = FloatingPointBits.doubleToLongBits(value)
    }
}
