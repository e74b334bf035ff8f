/*
 * Holds a meeting's title, its room node link and the useHive switch; equality compares all three
 * fields, so two sessions that differ only in useHive are not equal.
 */
package app.models

class MeetingSessionInfo(
    val title: String,
    val roomNodeLink: String,
    val useHive: Boolean,
) {
    override fun toString(): String {
        return "MeetingSessionInfo(title=$title, roomNodeLink=$roomNodeLink, useHive=$useHive)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeetingSessionInfo) return false
        if (title != other.title) return false
        if (roomNodeLink != other.roomNodeLink) return false
        return useHive == other.useHive
    }

    /**
     * The hash combines the three fields in declaration order with a multiplier of 31, which keeps
     * it consistent with equals.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + roomNodeLink.hashCode()
        result = 31 * result + useHive.hashCode()
        return result
    }
}
