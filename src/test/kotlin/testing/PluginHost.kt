package testing

import android.app.Activity
import android.os.Looper
import com.example.nirog_street.MainActivity
import flutterplugin.MeetingPlugin
import io.evbenor.webrtc.ApplicationContextHolder
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistry
import java.time.Duration
import java.util.Collections
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Plays the Flutter engine and the Dart side for one MeetingPlugin, inside a Robolectric test:
 * starts MainActivity, attaches the plug-in as the engine would, listens on every event channel
 * and invokes methods on the method channel. Work posted to the (paused) main looper runs only
 * while this host pumps it: [call], [awaitEvent] and [pump] do. Every event is kept in [events]
 * by family (MeetingPlugin.FAMILIES) and handed to [onEvent].
 */
class PluginHost(private val onEvent: (family: String, event: Map<*, *>) -> Unit = { _, _ -> }) {
    val activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val plugin = MeetingPlugin()
    val registry = PlatformViewRegistry()
    val events: Map<String, MutableList<Map<*, *>>> =
        MeetingPlugin.FAMILIES.associateWith { Collections.synchronizedList(mutableListOf<Map<*, *>>()) }
    private val methods: MethodChannel

    /** A method call's answer: its value, or the error code and message, or not implemented. */
    data class Reply(val value: Any?, val errorCode: String? = null, val errorMessage: String? = null, val notImplemented: Boolean = false) {
        val ok get() = errorCode == null && !notImplemented
    }

    init {
        // The media engine reads the application context from this provider.
        Robolectric.setupContentProvider(ApplicationContextHolder::class.java)
        val (platform, dart) = DartMessenger.pair()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity.applicationContext, platform, registry))
        plugin.onAttachedToActivity(ActivityPluginBinding(activity))
        methods = MethodChannel(dart, MeetingPlugin.METHODS)
        MeetingPlugin.FAMILIES.forEach { family ->
            EventChannel(dart, "${MeetingPlugin.METHODS}/$family").receiveBroadcastStream(null, object : EventChannel.EventSink {
                override fun success(event: Any?) {
                    events.getValue(family).add(event as Map<*, *>)
                    onEvent(family, event)
                }

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}

                override fun endOfStream() {}
            })
        }
    }

    /** Invokes [method] with [arguments] and pumps the main looper until the answer comes. */
    fun call(method: String, arguments: Any? = null, timeoutMillis: Long = 20_000): Reply {
        var reply: Reply? = null
        methods.invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = Reply(result) }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = Reply(null, errorCode, errorMessage) }

            override fun notImplemented() { reply = Reply(null, notImplemented = true) }
        })
        check(pumpUntil(timeoutMillis) { reply != null }) { "no answer to $method in $timeoutMillis ms" }
        return reply!!
    }

    /** The names of the events [family] got so far. */
    fun names(family: String): List<String> = synchronized(events.getValue(family)) { events.getValue(family).map { it["name"] as String } }

    /** Pumps until [family] got an event named [name] (at or after index [from]); null on timeout. */
    fun awaitEvent(family: String, name: String, timeoutMillis: Long = 20_000, from: Int = 0): Map<*, *>? {
        var found: Map<*, *>? = null
        pumpUntil(timeoutMillis) {
            found = synchronized(events.getValue(family)) { events.getValue(family).drop(from).firstOrNull { it["name"] == name } }
            found != null
        }
        return found
    }

    /** Runs the main looper's work for [millis] of real time, the looper's clock keeping pace. */
    fun pump(millis: Long) {
        pumpUntil(millis) { false }
    }

    /** Runs the main looper's work until [done] holds or [timeoutMillis] pass; whether [done] held. */
    fun pumpUntil(timeoutMillis: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        val looper = shadowOf(Looper.getMainLooper())
        while (true) {
            looper.idle()
            if (done()) return true
            if (System.currentTimeMillis() >= end) return false
            Thread.sleep(STEP_MILLIS)
            looper.idleFor(Duration.ofMillis(STEP_MILLIS))
        }
    }

    /** Releases the meeting (as the Dart side would on leaving the page) and detaches the plug-in. */
    fun close() {
        call("releaseResources")
        plugin.onDetachedFromActivity()
    }

    companion object {
        private const val STEP_MILLIS = 10L
    }
}
