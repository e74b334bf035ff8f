package featureflag

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.call
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.response.respondText
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** The flag service against a loopback server that answers in the test's place of the flags host. */
class FlagsmithServiceTest {
    /**
     * Port 0 lets the OS pick a free port. The socket is closed at once so the server below can
     * bind that port.
     */
    private val port = ServerSocket(0).use { it.localPort }
    /**
     * By default the server answers 200 with an empty flag list.
     */
    private var reply: Pair<HttpStatusCode, String> = HttpStatusCode.OK to """{"flags":[]}"""
    private val server = embeddedServer(Netty, port = port, host = "127.0.0.1") {
        routing {
            // "{...}" is Ktor's tailcard, so a POST to any path gets the reply.
            post("{...}") { call.respondText(reply.second, ContentType.Application.Json, reply.first) }
        }
    }.start(wait = false)

    /** A JSON client whose requests for the flags host land on the loopback server instead. */
    private val client = HttpClient(OkHttp) {
        install(HttpTimeout)
        install(ContentNegotiation) { json() }
        engine {
            addInterceptor { chain ->
                val url = chain.request().url.newBuilder().scheme("http").host("127.0.0.1").port(port).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
        }
    }

    private val service = FlagsmithService("env-key", client)
    private val traits = mapOf("entity" to "org", "roomName" to "room", "sdkVersion" to "1.0", "osName" to "android", "osVersionName" to "15")

    /**
     * Builds one enabled flag entry whose value is a string.
     */
    private fun flag(name: String, value: String) = """{"feature":{"name":"$name"},"enabled":true,"feature_state_value":"$value"}"""

    @After
    fun stop() = server.stop(50, 500)

    @Test
    fun goodFlagsAreStoredAndMalformedOrUnknownOnesGiveTheDefault() = runBlocking {
        // The first entry is well formed, the second has no "enabled", and the third has no
        // "feature". Only the first is expected to be stored.
        reply = HttpStatusCode.OK to """{"flags":[
            ${flag("mobile_force_software_encoder", "Pixel 9, SM-G991B")},
            {"feature":{"name":"no_status"},"feature_state_value":"x"},
            {"enabled":true,"feature_state_value":"y"}]}"""
        service.initializeWithUserContext("peer-1", traits)

        // The get operator and getFlagValue return the same stored value.
        assertEquals("Pixel 9, SM-G991B", service["mobile_force_software_encoder"])
        // Both a malformed entry and a name the server never sent read back as the empty string.
        assertEquals("", service.getFlagValue("no_status"))
        assertEquals("", service.getFlagValue("mobile_force_software_decoder"))
    }

    @Test
    fun aFailedReplyKeepsTheEarlierFlags() = runBlocking {
        reply = HttpStatusCode.OK to """{"flags":[${flag("mobile_force_software_decoder", "first")}]}"""
        service.initializeWithUserContext("peer-1", traits)
        // A 500 reply, even with a valid body carrying "second", leaves the flags from the earlier
        // 200 reply in place.
        reply = HttpStatusCode.InternalServerError to """{"flags":[${flag("mobile_force_software_decoder", "second")}]}"""
        service.initializeWithUserContext("peer-1", traits)

        assertEquals("first", service.getFlagValue("mobile_force_software_decoder"))
    }
}
