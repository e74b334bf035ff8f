package example

import java.io.File
import kotlin.system.exitProcess
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.PluginHost

/**
 * The example: plays the Flutter host (engine and Dart side) for the meeting plug-in against a
 * running replacement server (README). Robolectric runs code only inside its runner, so main hands
 * [ExampleRun] to JUnitCore. The calls file (args[0]) holds one step a line:
 *   `<method> [JSON arguments]`  invokes the method on the plug-in's method channel;
 *   `wait <millis>`              lets that much time pass;
 *   `wait <family> <event>`      waits (up to 60 s) for that event on that event channel since the last call;
 * blank lines and lines starting with # are skipped. Every result and event is printed.
 */
fun main(args: Array<String>) {
    System.setProperty("example.calls", args.firstOrNull() ?: "src/test/kotlin/example/calls.txt")
    val result = JUnitCore.runClasses(ExampleRun::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    private fun plain(json: JsonElement): Any? = when (json) {
        is JsonNull -> null
        is JsonPrimitive -> if (json.isString) json.content else json.booleanOrNull ?: json.intOrNull ?: json.longOrNull ?: json.double
        is JsonObject -> json.mapValues { plain(it.value) }
        is JsonArray -> json.map { plain(it) }
    }

    @Test
    fun run() {
        val host = PluginHost { family, event -> println("event $family: $event") }
        var marks = host.events.mapValues { 0 }
        for (line in File(System.getProperty("example.calls")).readLines().map { it.trim() }) {
            if (line.isEmpty() || line.startsWith("#")) continue
            val method = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "").trim()
            val words = rest.split(' ')
            when {
                method == "wait" && words.size == 2 -> {
                    val event = host.awaitEvent(words[0], words[1], 60_000, marks.getValue(words[0]))
                    println(if (event != null) "waited for ${words[0]} ${words[1]}" else "no ${words[0]} ${words[1]} within 60 s")
                }
                method == "wait" -> host.pump(rest.toLong())
                else -> {
                    marks = host.events.mapValues { it.value.size }
                    val arguments = if (rest.isEmpty()) null else plain(Json.parseToJsonElement(rest))
                    println("result $method: ${host.call(method, arguments, 60_000)}")
                }
            }
        }
        host.pump(500)
    }
}
