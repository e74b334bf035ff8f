// The replacement meeting server (a stand-in for the meeting backend, which can't be had here),
// started by `mvn -q test-compile exec:java` (see README.md). It serves the REST calls, the socket
// service and the room node for the rooms and participants in its data file, all on loopback:
// an HTTPS server (ktor on netty) for REST and the socket service, a socket.io server for the
// room node, and a CONNECT proxy that a client JVM uses as its https proxy (pointClientsAt).
// Settings (system properties): meeting.data (data file, default stubs/server/rooms.json),
// meeting.dir (where the keystore and trust store are written, default target/meeting-server),
// meeting.proxyPort (default 8888), meeting.httpsPort and meeting.roomNodePort (default 0, any
// free port), meeting.heartbeatMillis (socket-service heartbeat, default 10000).
package server

import io.ktor.server.application.install
import io.ktor.server.engine.applicationEngineEnvironment
import io.ktor.server.engine.embeddedServer
import io.ktor.server.engine.sslConnector
import io.ktor.server.netty.Netty
import io.ktor.server.routing.IgnoreTrailingSlash
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

class MeetingServer(
    val data: MeetingData,
    dir: File,
    proxyPort: Int = 0,
    httpsPort: Int = 0,
    roomNodePort: Int = 0,
    heartbeatMillis: Long = 10_000,
) {
    val state = MeetingState(data)
    val tls = ServerTls(dir, data.hosts())
    private val httpsPort = httpsPort.takeIf { it != 0 } ?: freePort()
    private val roomNodePort = roomNodePort.takeIf { it != 0 } ?: freePort()
    val socketService = SocketServiceEndpoint(state, heartbeatMillis)
    val roomNode = RoomNodeServer(state, tls.keyStoreFile, this.roomNodePort)
    val sfuHive = SfuHive(state, socketService)
    val sfuRoomNode = SfuRoomNode(state, roomNode)
    init { installFeatures(state, socketService, roomNode) }

    private val https = embeddedServer(Netty, applicationEngineEnvironment {
        sslConnector(tls.keyStore, "server", { STORE_PASSWORD.toCharArray() }, { STORE_PASSWORD.toCharArray() }) {
            host = "127.0.0.1"
            port = this@MeetingServer.httpsPort
        }
        module {
            install(WebSockets)
            install(IgnoreTrailingSlash)
            routing {
                restApi(state)
                socketService.route(this)
            }
        }
    })

    val proxy = ConnectProxy(proxyPort, this.httpsPort, mapOf(data.roomNodeHost to this.roomNodePort))

    fun start() = apply {
        https.start()
        roomNode.start()
        proxy.start()
    }

    fun stop() {
        proxy.stop()
        roomNode.stop()
        https.stop(200, 1000)
        sfuHive.stop()
        sfuRoomNode.stop()
    }

    private fun freePort() = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
}

fun main() {
    fun setting(name: String, default: String): String = System.getProperty("meeting.$name") ?: default
    val server = MeetingServer(
        MeetingData.load(File(setting("data", "stubs/server/rooms.json"))),
        File(setting("dir", "target/meeting-server")),
        setting("proxyPort", "8888").toInt(),
        setting("httpsPort", "0").toInt(),
        setting("roomNodePort", "0").toInt(),
        setting("heartbeatMillis", "10000").toLong(),
    ).start()
    val trust = server.tls.trustStoreFile.absolutePath
    println("Replacement meeting server for ${server.data.baseDomain}: proxy 127.0.0.1:${server.proxy.port}")
    println("Point a client JVM at it with pointClientsAt(${server.proxy.port}, File(\"$trust\")) or")
    println("  -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=${server.proxy.port} -Djavax.net.ssl.trustStore=$trust" +
        " -Djavax.net.ssl.trustStorePassword=$STORE_PASSWORD -Djavax.net.ssl.trustStoreType=PKCS12")
    server.data.rooms.forEach { room ->
        println("Room ${room.name} (meeting ${room.meetingId}, ${if (room.useHive) "socket service, Hive" else "room node"}):")
        room.participants.forEach { println("  ${it.name} [${it.preset}] token ${it.token}") }
    }
    Thread.currentThread().join()
}
