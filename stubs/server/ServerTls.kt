// Part of the replacement meeting server (a stand-in for the meeting backend, which can't be had
// here). It points the code's fixed https/wss hosts at this machine from outside the code: a
// certificate made at run time by keytool for those hosts, a trust store holding it, and an HTTP
// CONNECT proxy on loopback that tunnels every host to the server's TLS port (or to the port its
// route names, e.g. the room node's).
package server

import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

const val STORE_PASSWORD = "stand-in"

class ServerTls(dir: File, hosts: List<String>) {
    val keyStoreFile = File(dir, "server.p12")
    val trustStoreFile = File(dir, "trust.p12")

    init {
        dir.mkdirs()
        // A JVM trusts the first store it reads for good, so every server in one JVM shares one
        // certificate.
        val first = made[hosts]
        if (first == null) {
            keyStoreFile.delete()
            trustStoreFile.delete()
            make(dir, hosts)
            made[hosts] = this
        } else if (first.keyStoreFile.absoluteFile != keyStoreFile.absoluteFile) {
            first.keyStoreFile.copyTo(keyStoreFile, overwrite = true)
            first.trustStoreFile.copyTo(trustStoreFile, overwrite = true)
        }
    }

    private fun make(dir: File, hosts: List<String>) {
        val san = hosts.joinToString(",") { "dns:$it" }
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
            "-validity", "7", "-dname", "CN=${hosts.first()}", "-ext", "SAN=$san",
            "-keystore", keyStoreFile.path)
        val cert = File(dir, "server.crt")
        keytool("-exportcert", "-alias", "server", "-file", cert.path, "-keystore", keyStoreFile.path)
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", cert.path,
            "-keystore", trustStoreFile.path)
    }

    private companion object {
        val made = HashMap<List<String>, ServerTls>()
    }

    val keyStore: KeyStore
        get() = KeyStore.getInstance("PKCS12").apply {
            keyStoreFile.inputStream().use { load(it, STORE_PASSWORD.toCharArray()) }
        }

    private fun keytool(vararg args: String) {
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(keytool, *args, "-storetype", "PKCS12", "-storepass", STORE_PASSWORD)
            .redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { "keytool failed: $out" }
    }
}

/** Sets this JVM's https proxy and trust store so that its clients reach the server. */
fun pointClientsAt(proxyPort: Int, trustStore: File) {
    System.setProperty("https.proxyHost", "127.0.0.1")
    System.setProperty("https.proxyPort", proxyPort.toString())
    System.setProperty("javax.net.ssl.trustStore", trustStore.absolutePath)
    System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD)
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
}

/** Answers `CONNECT host:port` and joins the tunnel to the host's routed port, else the server's TLS port, on loopback. */
class ConnectProxy(port: Int, private val tlsPort: Int, private val routes: Map<String, Int> = emptyMap()) {
    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    private val open = ConcurrentHashMap.newKeySet<Socket>()
    val port: Int get() = server.localPort

    fun start() = apply {
        thread(isDaemon = true, name = "connect-proxy") {
            while (!server.isClosed) {
                val client = try { server.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) { tunnel(client) }
            }
        }
    }

    private fun tunnel(client: Socket) {
        val input = client.getInputStream()
        val head = StringBuilder()
        while (!head.endsWith("\r\n\r\n")) {
            val b = input.read()
            if (b < 0) return client.close()
            head.append(b.toChar())
        }
        if (!head.startsWith("CONNECT ")) {
            client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\n\r\n".toByteArray())
            return client.close()
        }
        val host = head.toString().removePrefix("CONNECT ").substringBefore(' ').substringBeforeLast(':')
        val upstream = Socket(InetAddress.getLoopbackAddress(), routes[host] ?: tlsPort)
        open += listOf(client, upstream)
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
        client.getOutputStream().flush()
        thread(isDaemon = true) { pipe(upstream, client) }
        pipe(client, upstream)
    }

    private fun pipe(from: Socket, to: Socket) {
        try {
            from.getInputStream().copyTo(to.getOutputStream(), 8192)
        } catch (_: Exception) {
        } finally {
            runCatching { to.shutdownOutput() }
            runCatching { from.close() }
            open -= from
        }
    }

    /** Stops taking connections and closes the open tunnels. */
    fun stop() {
        server.close()
        open.forEach { runCatching { it.close() } }
    }
}
