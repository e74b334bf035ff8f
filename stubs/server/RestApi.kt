// Part of the replacement meeting server (a stand-in for the meeting backend, which can't be had
// here): the REST calls the client makes, answered from the data file and the running state.
// api.<baseDomain>: room config (v1 graphql, v2), participant details and presets (v1, v2), ICE
// servers, plugins and plugin authorization, recordings (v1, v2), livestreams, chat upload
// (presign, then PUT and GET of the bytes). Other hosts: IP location and its legacy fallback, log
// upload, feature flags, call-stats collector. A wrong token gets 401 with
// {success:false, error:{code, message}, message}, the error shape every client call reads.
package server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.plugins.origin
import io.ktor.server.request.receive
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.host
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

fun Route.restApi(state: MeetingState) {
    val data = state.data
    val roomNodeLink = "https://${data.roomNodeHost}"

    host(data.apiHost) {
        post("/v2/internals/rooms") {
            val member = call.member(state) ?: return@post
            call.receiveText()
            call.json(ok {
                put("title", member.room.spec.title)
                put("room_node_link", roomNodeLink)
                put("use_hive_media", member.room.spec.useHive)
            })
        }
        post("/graphql") {
            val member = call.member(state) ?: return@post
            val roomName = call.body()["variables"]?.jsonObject?.string("roomName")
            if (roomName != member.room.spec.name) {
                return@post call.json(buildJsonObject {
                    putJsonArray("errors") { add(buildJsonObject { put("message", "No open session for room $roomName") }) }
                })
            }
            call.json(buildJsonObject {
                putJsonObject("data") {
                    putJsonObject("session") {
                        put("title", member.room.spec.title)
                        put("roomNodeLink", roomNodeLink)
                        put("useHiveMedia", member.room.spec.useHive)
                        put("roomName", member.room.spec.name)
                        put("password", "")
                    }
                }
            })
        }
        get("/v2/internals/participant-details") {
            val member = call.member(state) ?: return@get
            call.json(ok {
                putJsonObject("participant") {
                    put("id", member.participant.id)
                    put("name", member.participant.name)
                    put("custom_participant_id", member.participant.customId)
                    put("organization_id", data.organizationId)
                    put("picture", member.participant.picture)
                }
                put("preset", presetV2(member, data.plugins))
            })
        }
        get("/auth/basicUserDetails") {
            val member = call.member(state, call.request.queryParameters["authToken"]) ?: return@get
            call.json(buildJsonObject {
                putJsonObject("user") {
                    put("id", member.participant.id)
                    put("name", member.participant.name)
                    put("clientSpecificId", member.participant.customId)
                    put("organizationId", data.organizationId)
                    put("picture", member.participant.picture)
                }
            })
        }
        post("/v1/userpreset") {
            val body = call.body()
            val member = call.member(state, body.string("authToken")) ?: return@post
            if (body.string("roomName") != member.room.spec.name) {
                return@post call.fail(HttpStatusCode.Forbidden, "Participant is not in room ${body.string("roomName")}")
            }
            call.json(ok { put("preset", presetV1(member)) })
        }
        get("/iceservers") {
            call.member(state) ?: return@get
            call.json(buildJsonObject { put("iceServers", JsonArray(data.iceServers)) })
        }
        get("/v2/plugins/user") {
            call.member(state) ?: return@get
            call.json(ok { put("plugins", JsonArray(data.plugins)) })
        }
        post("/v2/plugins/authorize/{pluginId}") {
            val member = call.member(state) ?: return@post
            val pluginId = call.parameters["pluginId"]!!
            if (data.plugins.none { it.string("id") == pluginId }) {
                return@post call.fail(HttpStatusCode.NotFound, "No plugin $pluginId")
            }
            val body = call.body()
            val peerId = body.string("peerId") ?: body.string("participant_id") ?: ""
            val token = UUID.randomUUID().toString()
            state.pluginTokens[token] = Triple(pluginId, member.room.spec.name, peerId)
            call.json(ok { put("token", token) })
        }

        // Recordings, v2 by meeting id and v1 by organization and room name.
        post("/v2/recordings") {
            val member = call.member(state) ?: return@post
            val room = call.body().string("meeting_id")?.let { state.roomByMeetingId(it) }
            if (room != member.room) return@post call.fail(HttpStatusCode.NotFound, "No such meeting")
            call.startRecording(room) { id -> put("id", id) }
        }
        get("/v2/recordings/active-recording/{meetingId}") {
            val member = call.member(state) ?: return@get
            if (call.parameters["meetingId"] != member.room.spec.meetingId) return@get call.fail(HttpStatusCode.NotFound, "No such meeting")
            call.activeRecording(member.room) { id -> put("id", id) }
        }
        put("/v2/recordings/{id}") {
            val member = call.member(state) ?: return@put
            call.stopRecording(member.room, call.body().string("action"))
        }
        route("/v1/organizations/{orgId}/rooms/{roomName}") {
            suspend fun ApplicationCall.v1Room(): RoomState? {
                val member = member(state) ?: return null
                if (parameters["orgId"] != data.organizationId || parameters["roomName"] != member.room.spec.name) {
                    fail(HttpStatusCode.NotFound, "No such room")
                    return null
                }
                return member.room
            }
            post("/recording") {
                val room = call.v1Room() ?: return@post
                call.startRecording(room) { id -> putJsonObject("recording") { put("id", id) } }
            }
            get("/active-recording") {
                val room = call.v1Room() ?: return@get
                call.activeRecording(room) { id -> putJsonObject("recording") { put("id", id) } }
            }
            put("/recordings/{id}") {
                val room = call.v1Room() ?: return@put
                val body = call.body()
                call.stopRecording(room, body.string("recordingAction") ?: body.string("action"))
            }
        }

        route("/v2/meetings/{meetingId}") {
            suspend fun ApplicationCall.meetingRoom(): RoomState? {
                val member = member(state) ?: return null
                if (parameters["meetingId"] != member.room.spec.meetingId) {
                    fail(HttpStatusCode.NotFound, "No such meeting")
                    return null
                }
                return member.room
            }
            fun playbackUrl(id: String) = "https://${data.apiHost}/livestreams/$id/index.m3u8"
            post("/livestreams") {
                val room = call.meetingRoom() ?: return@post
                val id = synchronized(room) { if (room.livestreamId == null) UUID.randomUUID().toString().also { room.livestreamId = it } else null }
                    ?: return@post call.fail(HttpStatusCode.Conflict, "A livestream is already running")
                call.json(ok { put("id", id); put("status", "LIVE"); put("playback_url", playbackUrl(id)) })
            }
            get("/active-livestream") {
                val room = call.meetingRoom() ?: return@get
                val id = room.livestreamId ?: return@get call.fail(HttpStatusCode.NotFound, "No active livestream")
                call.json(ok { put("id", id); put("status", "LIVE"); put("playback_url", playbackUrl(id)) })
            }
            post("/active-livestream/stop") {
                val room = call.meetingRoom() ?: return@post
                synchronized(room) { room.livestreamId.also { room.livestreamId = null } }
                    ?: return@post call.fail(HttpStatusCode.NotFound, "No active livestream")
                call.json(ok { put("message", "Livestream stopped") })
            }
        }

        // Chat files: a presigned pair of URLs, then the bytes are PUT to one and read from the other.
        post("/v1/meetings/genPreSignedUploadUrl") {
            val body = call.body()
            if (body.string("roomUUID")?.let { state.roomByMeetingId(it) } == null) {
                return@post call.fail(HttpStatusCode.NotFound, "No such room")
            }
            val url = "https://${data.apiHost}/uploads/${UUID.randomUUID()}/${body.string("filename") ?: "file"}"
            call.json(ok { put("putLocation", url); put("getLocation", url) })
        }
        put("/uploads/{key}/{name}") {
            val bytes = call.receive<ByteArray>()
            state.uploads["${call.parameters["key"]}/${call.parameters["name"]}"] =
                call.request.headers["Content-Type"] to bytes
            println("chat upload: ${bytes.size} bytes, ${call.parameters["name"]}")
            call.respondText("")
        }
        get("/uploads/{key}/{name}") {
            val (type, bytes) = state.uploads["${call.parameters["key"]}/${call.parameters["name"]}"]
                ?: return@get call.fail(HttpStatusCode.NotFound, "No such file")
            call.respondBytes(bytes, type?.let { ContentType.parse(it) })
        }
    }

    host(MeetingData.LOCATION_HOSTS) {
        get("/") {
            state.locationRequests += "GET ${call.request.origin.serverHost}"
            println("location: lookup from ${call.request.origin.serverHost}")
            call.json(location(state, call))
        }
    }
    host(MeetingData.LEGACY_LOCATION_HOSTS) {
        post("/") {
            val peerId = call.request.queryParameters["peerId"]
            state.locationRequests += "POST ${call.request.origin.serverHost} peerId=$peerId"
            println("location: legacy lookup from ${call.request.origin.serverHost} for peer $peerId")
            call.json(location(state, call))
        }
    }
    host(MeetingData.LOG_HOST) {
        post("/otel/logs") {
            val body = call.body()
            state.logBatches += body
            val meta = body["metaData"]?.jsonObject
            println("logs: ${body["logs"]?.jsonArray?.size ?: 0} entries from ${body.string("serviceName")} for meeting ${meta?.string("meetingId")} (room ${meta?.string("roomName")})")
            call.json(buildJsonObject { put("success", true) })
        }
    }
    host(MeetingData.FLAGS_HOST) {
        post("/api/v1/identities") {
            if (call.request.headers["X-Environment-Key"] != FLAGS_ENVIRONMENT_KEY) {
                return@post call.fail(HttpStatusCode.Unauthorized, "Missing or wrong environment key")
            }
            val body = call.body()
            state.flagRequests += body
            println("flags: identity ${body.string("identifier")} with ${body["traits"]?.jsonArray?.size ?: 0} traits")
            call.json(buildJsonObject {
                putJsonArray("flags") {
                    val values = identityFlags[body.string("identifier")].orEmpty()
                    (data.flags.keys + values.keys).forEach { name ->
                        add(buildJsonObject {
                            putJsonObject("feature") { put("name", name) }
                            put("enabled", data.flags[name] == true || name in values)
                            put("feature_state_value", values[name])
                        })
                    }
                }
                put("traits", body["traits"] ?: JsonObject(emptyMap()))
            })
        }
    }
    host(MeetingData.COLLECTOR_HOSTS) {
        post("/api/v1/message") {
            val body = call.body()
            state.statsBatches += body
            println("call stats: ${body["payload"]?.jsonObject?.get("entries")?.jsonArray?.size ?: 0} entries from peer ${body.string("peerId")} (${call.request.origin.serverHost})")
            call.json(buildJsonObject { put("success", true) })
        }
    }
}

/** This server's flags environment key: a client sends it when its setting meeting.flagsEnvironmentKey names it. */
const val FLAGS_ENVIRONMENT_KEY = "local-flags-environment"

/** Flag values set on the flags host for one identity (a participant id): name to value. */
val identityFlags = java.util.concurrent.ConcurrentHashMap<String, Map<String, String>>()

private fun location(state: MeetingState, call: ApplicationCall) = buildJsonObject {
    state.data.location.forEach { (key, value) -> put(key, value) }
    put("ip", call.request.origin.remoteAddress)
}

private suspend fun ApplicationCall.startRecording(room: RoomState, shape: JsonObjectBuilder.(String) -> Unit) {
    val id = room.startRecording() ?: return fail(HttpStatusCode.Conflict, "A recording is already running")
    json(ok { shape(id) })
}

private suspend fun ApplicationCall.activeRecording(room: RoomState, shape: JsonObjectBuilder.(String) -> Unit) {
    val id = room.recordingId ?: return fail(HttpStatusCode.NotFound, "No active recording")
    json(ok { shape(id) })
}

private suspend fun ApplicationCall.stopRecording(room: RoomState, action: String?) {
    val id = parameters["id"]!!
    if (action != "stop") return fail(HttpStatusCode.BadRequest, "Unknown action $action")
    if (!room.stopRecording(id)) return fail(HttpStatusCode.NotFound, "No active recording $id")
    json(ok { put("id", id); put("status", "STOPPED") })
}

/** The v2 preset (participant-details); every key the client requires. */
fun presetV2(member: MeetingState.Member, plugins: List<JsonObject>): JsonObject {
    val p = member.preset
    fun allowed(flag: Boolean) = if (flag) "ALLOWED" else "NOT_ALLOWED"
    return buildJsonObject {
        put("name", p.name)
        putJsonObject("config") {
            put("view_type", member.room.spec.viewType)
            putJsonObject("max_video_streams") { put("mobile", MAX_VIDEO_MOBILE); put("desktop", MAX_VIDEO_DESKTOP) }
        }
        putJsonObject("ui") {
            putJsonObject("design_tokens") {
                put("border_radius", "rounded")
                put("border_width", "thin")
                put("spacing_base", 4)
                put("theme", "dark")
                putJsonObject("colors") {
                    putJsonObject("brand") { put("300", "#497CFD"); put("500", "#2160FD"); put("700", "#0246FD") }
                    putJsonObject("background") { put("600", "#222222"); put("800", "#1F1F1F"); put("1000", "#080808") }
                    put("danger", "#FF2D2D")
                    put("text", "#FFFFFF")
                    put("text_on_brand", "#FFFFFF")
                    put("success", "#62A504")
                    put("video_bg", "#191919")
                    put("warning", "#FFCD07")
                }
            }
        }
        putJsonObject("permissions") {
            putJsonObject("media") {
                putJsonObject("video") { put("can_produce", allowed(p.video)) }
                putJsonObject("audio") { put("can_produce", allowed(p.audio)) }
                putJsonObject("screenshare") { put("can_produce", allowed(p.video)) }
            }
            putJsonObject("chat") {
                putJsonObject("public") { put("can_send", p.chat); put("text", p.chat); put("files", p.chat) }
                putJsonObject("private") { put("can_send", p.chat); put("can_receive", p.chat); put("text", p.chat); put("files", p.chat) }
                putJsonObject("channel") {
                    put("can_create", if (p.chat) "ALL" else "NONE")
                    put("can_delete", if (p.host) "ALL" else "NONE")
                    put("can_update", if (p.host) "ALL" else "NONE")
                    put("can_read_all", p.host)
                }
                putJsonObject("message") {
                    put("can_delete", if (p.host) "ALL" else if (p.chat) "SELF" else "NONE")
                    put("can_edit", if (p.chat) "SELF" else "NONE")
                    put("delete_cutoff_time_seconds", 0)
                    put("edit_cutoff_time_seconds", 0)
                }
            }
            putJsonObject("polls") { put("can_create", p.polls); put("can_vote", p.polls); put("can_view", true) }
            putJsonObject("plugins") { put("can_close", p.plugins); put("can_start", p.plugins)
                // The client keeps the plug-ins that the config names, on either channel.
                putJsonObject("config") { plugins.forEach { putJsonObject(it.string("id")!!) { put("access_control", "FULL_ACCESS") } } }
            }
            put("waiting_room_type", if (p.waitingRoom) "ON_ACCEPT" else "SKIP")
            put("accept_waiting_requests", p.host)
            put("can_accept_production_requests", p.host)
            put("can_livestream", p.host)
            put("can_record", p.host)
            put("disable_participant_audio", p.host)
            put("disable_participant_video", p.host)
            put("kick_participant", p.host)
            put("pin_participant", p.host)
            put("can_edit_display_name", true)
            put("hidden_participant", false)
            put("can_spotlight", p.host)
            put("stage_enabled", member.room.spec.viewType != "GROUP_CALL")
            put("recorder_type", "NONE")
            put("stage_access", p.stage)
        }
    }
}

/** The v1 preset (userpreset): the same grants in the older shape. */
fun presetV1(member: MeetingState.Member): JsonObject {
    val p = member.preset
    return buildJsonObject {
        put("presetName", p.name)
        putJsonObject("config") {
            put("view_type", member.room.spec.viewType)
            putJsonObject("max_video_streams") { put("mobile", MAX_VIDEO_MOBILE); put("desktop", MAX_VIDEO_DESKTOP) }
        }
        putJsonObject("permissions") {
            put("waiting_room_type", if (p.waitingRoom) "ON_ACCEPT" else "SKIP")
            putJsonObject("produce") {
                putJsonObject("video") { put("allow", p.video); put("quality", "hd"); put("frame_rate", 30) }
                put("audio", p.audio)
                putJsonObject("screenshare") { put("allow", p.video) }
            }
            putJsonObject("chat") {
                putJsonObject("public") { put("can_send", p.chat); put("text", p.chat); put("files", p.chat) }
                putJsonObject("private") { put("can_send", p.chat); put("can_receive", p.chat); put("text", p.chat); put("files", p.chat) }
            }
            putJsonObject("polls") { put("can_create", p.polls); put("can_vote", p.polls); put("can_view", true) }
            putJsonObject("plugins") { put("can_close", p.plugins); put("can_start", p.plugins); put("can_edit_acl", p.host) }
            put("accept_waiting_requests", p.host)
            put("accept_present_requests", p.host)
            put("can_record", p.host)
            put("can_disable_participant_audio", p.host)
            put("can_disable_participant_video", p.host)
            put("kick_participant", p.host)
            put("pin_participant", p.host)
            put("can_edit_display_name", true)
            put("hidden_participant", false)
            put("recorder_type", "NONE")
            put("can_spotlight", p.host)
        }
        putJsonObject("theme") { putJsonObject("grid") { putJsonObject("multi") { put("maxVideoCount", MAX_VIDEO_MOBILE); put("videoFit", "cover") } } }
    }
}

const val MAX_VIDEO_MOBILE = 6
const val MAX_VIDEO_DESKTOP = 9

private fun ok(data: JsonObjectBuilder.() -> Unit) = buildJsonObject {
    put("success", true)
    putJsonObject("data", data)
}

private suspend fun ApplicationCall.json(body: JsonElement, status: HttpStatusCode = HttpStatusCode.OK) =
    respondText(body.toString(), ContentType.Application.Json, status)

private suspend fun ApplicationCall.fail(status: HttpStatusCode, message: String) = json(buildJsonObject {
    put("success", false)
    putJsonObject("error") { put("code", status.value); put("message", message) }
    put("message", message)
}, status)

/** The participant the token names (the bearer header by default), or null after a 401. */
private suspend fun ApplicationCall.member(
    state: MeetingState,
    token: String? = request.headers["Authorization"]?.removePrefix("Bearer "),
): MeetingState.Member? = state.byToken(token) ?: run {
    fail(HttpStatusCode.Unauthorized, "Invalid auth token")
    null
}

private suspend fun ApplicationCall.body(): JsonObject =
    receiveText().takeIf { it.isNotBlank() }?.let { Json.parseToJsonElement(it).jsonObject } ?: JsonObject(emptyMap())

private fun JsonObject.string(key: String) = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
