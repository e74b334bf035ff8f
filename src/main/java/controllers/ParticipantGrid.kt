package controllers

import app.meeting.model.JoinedParticipant
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KProperty1

/**
 * The participants placed on the current grid page, in display order. A page holds at most
 * gridInfo.maxParticipantsPerPage of the joined participants.
 */
internal class ParticipantGrid(private val gridInfo: app.models.GridInfo) {
    val participants: MutableList<JoinedParticipant> = CopyOnWriteArrayList()

    private val pageSize: Int
        get() = gridInfo.maxParticipantsPerPage.coerceAtLeast(1)

    /**
     * Grid participants, the first entry kept for each key.
     */
    fun mapBy(key: KProperty1<JoinedParticipant, String>): List<JoinedParticipant> =
        participants.distinctBy { key.get(it) }

    fun removeAll(predicate: (JoinedParticipant) -> Boolean): Boolean = participants.removeIf(predicate)

    fun pageOf(all: List<JoinedParticipant>, page: Int): List<JoinedParticipant> =
        all.drop(page * pageSize).take(pageSize)

    fun pageCount(total: Int): Int = (total + pageSize - 1) / pageSize
}
