/*
 * Turns incoming spotlight assertions into an observable active tab and gates outgoing spotlight
 * commands on the self participant's permission. handleSpotlightAssertion reads userId,
 * currentTab.id and currentTab.type from the JSON and publishes an ActiveTab on activeTab; a
 * missing key or unknown type is logged and the previous value stays. Outgoing requests enter
 * spotlightActiveTab or spotlightActiveTabToPeer, which check authorisation first and then hand
 * off to the subclass's applyActiveTab or sendActiveTabToPeer, logging failures instead of
 * rethrowing them. The companion converts ScreenShareType to and from its wire strings.
 */
package spotlight

import app.meeting.model.ScreenShareType
import app.meeting.model.SelfParticipant
import controllers.ControllerContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import observability.AppLogger

// Base spotlight controller: authorisation check, assertion decoding and active-tab tracking.
// Subclasses implement the two send methods.
internal abstract class SpotlightController(
    protected val container: ControllerContainer,
    private val scope: CoroutineScope,
) {
    protected val logger = AppLogger

    protected val meetingSession: SelfParticipant get() = container.selfController.selfParticipant

    // Whether the self participant may issue spotlight commands; read at call time, not cached.
    protected fun isUserAuthorised(): Boolean =
        container.selfController.selfParticipant.permissions.miscellaneous.canSpotLight

    /**
     * Starts as null until the first assertion decodes; only handleSpotlightAssertion writes it,
     * because it is private.
     */
    private val _activeTab = MutableStateFlow<ActiveTab?>(null)

    /**
     * Exposed as a read-only StateFlow so observers cannot set the active tab themselves.
     */
    val activeTab: StateFlow<ActiveTab?> = _activeTab

    /**
     * Hook for subclasses; the base version leaves activeTab unchanged.
     */
    internal open fun onReset() {}

    protected fun handleSpotlightAssertion(spotlightAssertion: JsonObject) {
        try {
            // A missing userId does not abort decoding: it is logged and replaced with an empty
            // string, unlike the tab keys below.
            val userId = spotlightAssertion["userId"]?.jsonPrimitive?.content
                ?: run {
                    logger.debug("SpotlightController::handle spotlight assertion::userId not found")
                    ""
                }
            // Each error() throws IllegalStateException, and jsonObject/jsonPrimitive throw when a
            // value has the wrong JSON shape; the catch below handles all of them, so a malformed
            // assertion never updates activeTab.
            val currentTab = spotlightAssertion["currentTab"]?.jsonObject
                ?: error("key currentTab not found")
            val id = currentTab["id"]?.jsonPrimitive?.content
                ?: error("key id not found in currentTab object")
            val typeRaw = currentTab["type"]?.jsonPrimitive?.content
                ?: error("key type not found in currentTab object")
            // Example: a type of "plugin" gives PLUGIN, while "video" gives null and aborts
            // decoding.
            val type = parseTabType(typeRaw) ?: error("invalid active tab type $typeRaw")

            val activeTab = ActiveTab(id = id, type = type, userId = userId)
            logger.info("Spotlight::assertion received", mapOf("spotlight" to activeTab.toString()))
            // Written only after every field has parsed, so observers never see a partly decoded
            // tab.
            _activeTab.value = activeTab
        } catch (e: Exception) {
            logger.warn(
                "SpotlightController::handle spotlight assertion failed::${e.message}",
                mapOf("assertion" to spotlightAssertion.toString()),
            )
        }
    }

    internal suspend fun spotlightActiveTab(tabId: String, tabType: ScreenShareType) {
        // An unauthorised call produces only a log line, and the caller gets no signal that
        // nothing was sent.
        if (!isUserAuthorised()) {
            logger.error("Spotlight::spotlightActiveTab::user not authorised")
            return
        }
        try {
            applyActiveTab(tabId, tabType)
        } catch (e: Exception) {
            logger.error("Spotlight::spotlightActiveTab::failed ${e.message}")
        }
    }

    /**
     * Performs the change requested through [spotlightActiveTab]; the caller checks authorisation.
     */
    protected abstract suspend fun applyActiveTab(tabId: String, tabType: ScreenShareType)

    protected suspend fun spotlightActiveTabToPeer(peerId: String, tabId: String, tabType: ScreenShareType) {
        if (!isUserAuthorised()) {
            logger.error("Spotlight::spotlightActiveTabToPeer::user not authorised")
            return
        }
        try {
            sendActiveTabToPeer(peerId, tabId, tabType)
        } catch (e: Exception) {
            logger.error("Spotlight::spotlightActiveTabToPeer::failed ${e.message}")
        }
    }

    /**
     * Performs the change requested through [spotlightActiveTabToPeer] for [peerId]; the caller
     * checks authorisation.
     */
    protected abstract suspend fun sendActiveTabToPeer(peerId: String, tabId: String, tabType: ScreenShareType)

    protected companion object {
        // Inverse of tabTypeToString; the match is exact and case-sensitive, so "Plugin" returns
        // null.
        fun parseTabType(value: String): ScreenShareType? = when (value) {
            "screenshare" -> ScreenShareType.SCREENSHARE
            "plugin" -> ScreenShareType.PLUGIN
            else -> null
        }

        // Builds the currentTab-shaped object that handleSpotlightAssertion parses; for example,
        // toAssertion("t1", PLUGIN) gives {"id":"t1","type":"plugin"}.
        fun toAssertion(id: String, tabType: ScreenShareType): JsonObject =
            buildJsonObject {
                put("id", id)
                put("type", tabType.tabTypeToString())
            }

        // This is an exhaustive when expression with no else, so a new ScreenShareType constant
        // will not compile here until it is mapped.
        fun ScreenShareType.tabTypeToString() =
            when (this) {
                ScreenShareType.SCREENSHARE -> "screenshare"
                ScreenShareType.PLUGIN -> "plugin"
            }
    }
}
