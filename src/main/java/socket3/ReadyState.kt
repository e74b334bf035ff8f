package socket3

/*
    CONNECTING 0	The connection is not yet open.
    OPEN	      1	      The connection is open and ready to communicate.
    CLOSING	    2	      The connection is in the process of closing.
    CLOSED	    3	      The connection is closed or couldn't be opened.
*/

enum class ReadyState {
    /**
     * Ordinals match the numbers above, so CONNECTING.ordinal is 0 and CLOSED is 3.
     */
    CONNECTING,
    OPEN,
    CLOSING,
    CLOSED,
}
