/*
 * Runs RemoteLogger against a local MeetingServer and reads the log batches the server receives.
 * The server starts once for the class, and clients are pointed at its proxy and TLS trust store.
 * A MeetingController, with a meta controller and API client built from the server's first room,
 * is handed to RemoteLogger.init. An error entry forces an immediate flush of the queue; once
 * debug chatter has made the queue oversized, only warnings and errors are sent, after which the
 * queue starts small again.
 */
package observability

import app.evbenor.presign.ApiClient
import app.media2.PlatformFile
import app.media2.PlatformUtils
import app.media2.UtilsProvider
import app.util.IdGenerator
import controllers.ControllerContainer
import controllers.MeetingConfig
import controllers.MeetingController
import controllers.MeetingInfo2
import controllers.MetaController
import java.io.File
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import server.MeetingData
import server.MeetingServer
import server.pointClientsAt

/** The log queue of a meeting, flushed to the replacement server's log endpoint. */
class RemoteLoggerTest {
    companion object {
        /**
         * Shared by every test in the class and assigned in start before any test runs.
         */
        private lateinit var server: MeetingServer

        @BeforeClass
        @JvmStatic
        fun start() {
            // Room data comes from the stub file, and the server writes into a fresh temporary
            // directory.
            server = MeetingServer(MeetingData.load(File("stubs/server/rooms.json")), kotlin.io.path.createTempDirectory("meeting-server").toFile()).start()
            // Routes client traffic to the server's proxy port and trusts its TLS certificate
            // through the given trust store.
            pointClientsAt(server.proxy.port, server.tls.trustStoreFile)
        }

        @AfterClass
        @JvmStatic
        fun stop() = server.stop()
    }

    /** The platform as far as the logger reads it (device and app details). */
    private object Platform : PlatformUtils {
        override val locale = "en-US"
        override val osVersion = "15"
        override val manufacturer = "Maker"
        override val model = "Phone"
        override val deviceId = "device-1"
        override val appVersion = "1.0"
        override val sdkVersion = "35"
        override val packageName = "app.test"
        /**
         * Reading the activity or the context throws, so the logger must run without either.
         */
        override val activity: Any get() = error("no activity")
        override val appContext: Any get() = error("no context")
        override fun getPlayerConfig(key: String): PlatformFile? = null
        /**
         * Runs the action inline on the calling thread.
         */
        override fun runOnMainThread(action: () -> Unit) = action()
        override fun formatDuration(millis: Long) = "$millis"
        override fun resetState() {}
        override fun getStringResource(key: String) = key
    }

    /**
     * Only platformUtils is real; every other member throws if touched.
     */
    private object Utils : UtilsProvider {
        override val platformUtils = Platform
        override fun initUtils(controllerContainer: ControllerContainer) {}
        override val controllerContainer get() = error("unused")
        override val mediaUtils get() = error("unused")
        override val videoUtils get() = error("unused")
        override val platformPermissionsUtils get() = error("unused")
        override val videoScaleType get() = error("unused")
        override fun createPluginWebView() = error("unused")
    }

    /**
     * The messages of each batch the log endpoint has received after [from]; then a pause, so the
     * client has taken the sent entries off its queue before the test logs more.
     */
    private suspend fun batchesAfter(from: Int, count: Int): List<List<String>> = withTimeout(4000) {
        // Polls every 20 ms until count batches beyond from have arrived; withTimeout fails the
        // test after 4 s.
        while (server.state.logBatches.size < from + count) delay(20)
        delay(300)
        // Each batch is a JSON object whose logs array holds entries with a message field, and
        // only the messages are returned.
        server.state.logBatches.drop(from).map { batch -> batch.jsonObject["logs"]!!.jsonArray.map { it.jsonObject["message"]!!.jsonPrimitive.content } }
    }

    @Test
    fun anErrorFlushesAtOnceAndAnOversizedQueueSendsOnlyWarningsAndErrors() = runBlocking {
        val room = server.data.rooms.first()
        val token = room.participants.first().token
        val controller = MeetingController(Utils)
        controller.metaController = MetaController(MeetingInfo2(token, MeetingConfig(true, true), server.data.baseDomain), controller, IdGenerator(), controller.scope)
        controller.apiClient = ApiClient(server.data.baseDomain, token, "peer-1", room.name, room.meetingId, server.data.organizationId, useV2Api = true)
        RemoteLogger.init(controller)
        // Waits 200 ms after init before counting the batches already received, so later indices
        // count from this point.
        delay(200)
        val before = server.state.logBatches.size

        // The periodic flush is 7 s away, so only the error sends these.
        RemoteLogger.info("joined")
        RemoteLogger.error("media failed")
        // Both entries arrive in one batch because the error flushes the info entry queued ahead
        // of it.
        assertEquals(listOf("joined", "media failed"), batchesAfter(before, 1).single())

        val chatter = "x".repeat(1024)
        // Queues 160 debug entries of over 1 KiB each, for example "0 " followed by 1024 x
        // characters, which makes the queue oversized.
        repeat(160) { RemoteLogger.debug("$it $chatter") }
        RemoteLogger.warn("slow network")
        RemoteLogger.error("producer failed")
        // The flushed batch holds only the warning and the error; the debug entries are left out.
        assertEquals(listOf("slow network", "producer failed"), batchesAfter(before + 1, 1).single())

        // The trimmed entries went with their batch, so the next one is small again.
        RemoteLogger.info("recovered")
        RemoteLogger.error("consumer failed")
        assertEquals(listOf("recovered", "consumer failed"), batchesAfter(before + 2, 1).single())
        // Cancels the controller's scope so work launched in it does not outlive the test.
        controller.scope.cancel()
    }
}
