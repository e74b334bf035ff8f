/*
 * Queues log entries in memory and ships them in batches, together with meeting and device
 * metadata, to the meeting's API client. init must run first: it records the controller, builds
 * the metadata and starts a loop on the controller's scope that flushes the queue every 7 seconds.
 * Every level-named method funnels into dispatchLog, which appends to the queue on that scope. An
 * Error entry triggers an immediate flush of the whole queue. processLogs removes entries only
 * after a send attempt that did not throw.
 */
package observability

import app.version.BuildInfo
import controllers.MeetingController
import dyte.observability.DyteLog
import dyte.observability.EventBatch
import dyte.observability.LogSeverity
import io.ktor.utils.io.core.toByteArray
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import app.evbenor.presign.BaseHttpClient
import java.util.concurrent.atomic.AtomicInteger

object RemoteLogger {
    /**
     * Compared by identity in the flush loop; while it is null, dispatchLog only prints and
     * nothing is queued.
     */
    private var meetingController: MeetingController? = null
    private lateinit var meetingMetaData: CallStatsInfo
    /**
     * Shared by dispatchLog and processLogs; entries leave only after the send call returns
     * without throwing.
     */
    private val pendingLogs = ArrayList<DyteLog>()
    /**
     * Never reset by init, so ids keep rising across meetings.
     */
    private val logCounter: AtomicInteger = AtomicInteger(0)

    internal fun init(controller: MeetingController) {
        meetingController = controller

        val platformUtils = controller.platformUtilsProvider.platformUtils
        val metaController = controller.metaController

        // Metadata is assigned before the flush loop starts, so processLogs never reads it
        // uninitialised; the loop then runs until the scope is cancelled or a later init takes the
        // queue over, so an earlier meeting's loop no longer flushes it from another thread.
        controller.scope.launch {
            meetingMetaData = CallStatsInfo(
                meetingId = metaController.meetingId,
                roomName = metaController.roomName,
                orgId = metaController.organizationId,
                sdkInfo = BuildInfo.versionName,
                isMobileClient = true,
                deviceId = platformUtils.deviceId,
                deviceType = platformUtils.model,
                deviceOS = platformUtils.osVersion,
                deviceInfo = platformUtils.manufacturer,
                appDataBundle = platformUtils.packageName,
                locale = platformUtils.locale
            )
            startTimerContinuous(7000, controller)
        }
    }

    fun debug(msg: String, meta: Map<String, String>? = null) = dispatchLog(msg, LogSeverity.Debug, meta)
    /**
     * e.message can be null, which is why dispatchLog accepts nullable attribute values.
     */
    fun debugException(msg: String, e: Throwable) =
        dispatchLog(
            msg,
            LogSeverity.Debug,
            mapOf(
                "error.message" to e.message,
                "error.stack" to e.stackTraceToString(),
                "error.isException" to "true"
            )
        )

    fun info(msg: String, meta: Map<String, String>? = null) = dispatchLog(msg, LogSeverity.Info, meta)
    fun error(msg: String, meta: Map<String, String>? = null) = dispatchLog(msg, LogSeverity.Error, meta)
    fun errorException(msg: String, e: Throwable) =
        dispatchLog(
            msg,
            LogSeverity.Error,
            mapOf(
                "error.message" to e.message,
                "error.stack" to e.stackTraceToString(),
                "error.isException" to "true"
            )
        )

    fun warn(msg: String, meta: Map<String, String>? = null) = dispatchLog(msg, LogSeverity.Warn, meta)
    fun warnException(msg: String, e: Throwable) =
        dispatchLog(
            msg,
            LogSeverity.Warn,
            mapOf(
                "error.message" to e.message,
                "error.stack" to e.stackTraceToString(),
                "error.isException" to "true"
            )
        )

    fun error(msg: String, e: Throwable) = errorException(msg, e)

    fun verbose(msg: String, meta: Map<String, String>? = null) = dispatchLog(msg, LogSeverity.Debug, meta)
    fun log(msg: String) = dispatchLog(msg, LogSeverity.Debug, null)
    /**
     * The level is clamped to 0..3 before indexing entries, so 9 picks entries[3] and -2 picks
     * entries[0]; msg is always evaluated.
     */
    fun log(level: Int, msg: () -> String) = dispatchLog(msg(), LogSeverity.entries[level.coerceIn(0, 3)], null)
    fun logEvent(msg: String) = dispatchLog(msg, LogSeverity.Info, null)
    fun logEventAll(msg: String) = dispatchLog(msg, LogSeverity.Info, null)

    /**
     * copy keeps every other metadata field; before init the safe call skips the update entirely.
     */
    fun setPostInitInfo(organizationId: String, roomName: String) {
        meetingController?.scope?.launch {
            meetingMetaData = meetingMetaData.copy(orgId = organizationId, roomName = roomName)
        }
    }

    private fun dispatchLog(msg: String, level: LogSeverity, meta: Map<String, String?>?) {
        if (BuildInfo.isDebug) {
            println("applog:: $level $msg")
        }

        // Before init there is no scope, so the entry is lost after the optional debug print.
        val controller = meetingController ?: return

        controller.scope.launch {
            withContext(controller.scope.coroutineContext) {
                pendingLogs.add(
                    DyteLog(
                        id = logCounter.incrementAndGet(),
                        message = msg,
                        loggedAt = Clock.System.now().toString(),
                        level = level,
                        attrs = meta
                    )
                )
                // Errors flush everything now instead of waiting up to 7 seconds for the next
                // tick.
                if (level == LogSeverity.Error) pushAllNow()
            }
        }
    }

    /**
     * Sends with no 500 cap and discards any exception thrown by the flush.
     */
    private fun pushAllNow() {
        meetingController?.scope?.launch {
            try {
                processLogs(all = true)
            } catch (exception: Exception) {
            }
        }
    }

    private suspend fun processLogs(all: Boolean) {
        var batch: List<DyteLog>
        try {
            // With 1200 queued, a regular tick sends the oldest 500 and leaves 700 for later
            // ticks.
            batch = pendingLogs.take(if (all) Int.MAX_VALUE else 500)
            if (batch.isEmpty()) return

            var batchPayload = EventBatch(
                metaData = meetingMetaData,
                logs = batch.map { it.toMap() },
                "mobile-core"
            )

            // Integer division rounds down: 153,700 bytes gives 150 and is kept whole, while
            // 154,624 bytes gives 151 and is cut.
            val sizeKb = BaseHttpClient.defaultConfig.encodeToString(EventBatch.serializer(), batchPayload).toByteArray().size / 1024

            // Oversized payloads are cut down to warnings and errors only
            if (sizeKb > 150) {
                batchPayload = EventBatch(
                    metaData = meetingMetaData,
                    logs = batch.filter { it.level == LogSeverity.Warn || it.level == LogSeverity.Error }.map { it.toMap() },
                    "mobile-core"
                )
            }

            // If apiClient is null nothing is sent, yet no exception occurs, so the batch is still
            // removed below.
            meetingController?.apiClient?.sendBatch(batchPayload)
        } catch (exception: Exception) {
            // Leaving the batch queued lets the next tick retry it.
            return
        }

        try {
            // Removes the whole taken batch, including Debug and Info entries filtered out above,
            // so those are never sent.
            pendingLogs.removeAll(batch)
        } catch (exception: Exception) {
        }
    }

    private suspend fun startTimerContinuous(intervalMs: Long, controller: MeetingController) {
        // The loop ends once another init replaces the controller.
        while (meetingController === controller) {
            processLogs(all = false)
            delay(intervalMs)
        }
    }
}
