/*
 * Wraps one Ktor client, which sends the bearer token given at construction, to call the meetings
 * backend for room configuration, participant details, plugins, ICE servers, livestreams,
 * recordings and log upload. Many calls choose between an older route set and a newer one through
 * the useV2Api flag fixed at construction, so every branching call on one instance uses the same
 * API generation. fetchConfig first resolves location through fetchIpDetails, which can fall back
 * to getLegacyLocation, and sends that location with the room request. The v1 branch of
 * fetchSettings makes a second request through getUserPreset. Recording calls pass a RecordingInfo
 * id from startRecording or getActiveRecording on to stopRecording.
 */
package app.evbenor.presign

import io.evbenor.core.network.models.ActiveLiveStreamResponse
import io.evbenor.core.network.models.GraphQlRequest
import io.evbenor.core.network.models.GraphQlRequestVariables
import io.evbenor.core.network.models.IceServersWrapper
import io.evbenor.core.network.models.IpDetailsResponsePayload
import io.evbenor.core.network.models.MeetingSessionDataResponseV1
import io.evbenor.core.network.models.MeetingSessionDataWrapper
import io.evbenor.core.network.models.MultiplePluginResponse
import io.evbenor.core.network.models.PluginAuthResponse
import io.evbenor.core.network.models.PluginAuthorizationModel
import io.evbenor.core.network.models.RecordingResponseWrapper
import io.evbenor.core.network.models.RecordingResponseWrapperV2
import io.evbenor.core.network.models.StartLiveStreamResponse
import io.evbenor.core.network.models.StartRecordingModel
import io.evbenor.core.network.models.StopLiveStreamResponse
import io.evbenor.core.network.models.StopRecordingModel
import io.evbenor.core.network.models.StopRecordingModelV2
import io.evbenor.core.network.models.UserDataWrapper
import io.evbenor.core.network.models.UserDataWrapperV1
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.evbenor.core.network.models.UserPresetRequestModel
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import app.models.MeetingSessionInfo
import app.models.ParticipantInfo
import app.models.RecordingInfo
import dyte.observability.EventBatch
import app.version.BuildInfo

/**
 * orgId is the only mutable constructor value; it is read each time a v1 recording URL is built,
 * so reassigning it redirects later v1 recording calls.
 */
class ApiClient(
    baseDomain: String,
    internal val authToken: String,
    internal val peerId: String,
    private val roomName: String,
    private val meetingId: String,
    internal var orgId: String,
    private val useV2Api: Boolean
) : NetworkService {

    /**
     * Built once from baseDomain by prefixing "api." over HTTPS; every backend route except the
     * location lookups and log upload is appended to it.
     */
    private val baseUrl: String = "https://api.$baseDomain"

    /**
     * Shared by every method and exposed through getHttpClient, so configuration set here applies
     * to all requests made through this instance.
     */
    private val httpClient: HttpClient = HttpClient {
        install(ContentNegotiation) {
            // Request and response bodies are converted with the shared BaseHttpClient config, so
            // the model classes decode the same way as elsewhere in the program.
            json(BaseHttpClient.defaultConfig)
        }
        // Installed without explicit timeout values, so the plugin's own defaults apply unless a
        // request sets its own.
        install(HttpTimeout)
        // Request logging is enabled only in debug builds.
        if (BuildInfo.isDebug) {
            install(Logging)
        }
        defaultRequest {
            // Added to every request, including the location and log upload calls on other hosts,
            // not just the backend routes under baseUrl.
            header(HttpHeaders.Authorization, "Bearer $authToken")
        }
    }

    private val json: Json = Json {
        ignoreUnknownKeys = true
    }

    /**
     * Returns null on any failure: a thrown request, a status other than exactly 200, or a body
     * that does not decode; callers see no error.
     */
    private suspend fun getLegacyLocation(): IpDetailsResponsePayload? {
        val response = try {
            // Uses a POST with the peer id in the query string; the response body is decoded as
            // text before parsing.
            httpClient.request("https://location-legacy.meetings.example/?token=YOUR_LOCATION_TOKEN&peerId=$peerId") {
                method = HttpMethod.Post
            }
        } catch (e: Exception) {
            return null
        }

        if (response.status.value == 200) {
            return try {
                val rawBody = response.bodyAsText()
                BaseHttpClient.defaultConfig.decodeFromString(
                    IpDetailsResponsePayload.serializer(),
                    rawBody,
                )
            } catch (e: Exception) {
                return null
            }
        }
        return null
    }

    /**
     * Lists the plugins available to the user; decoding failures surface as exceptions from
     * body().
     */
    override suspend fun fetchPlugins(): MultiplePluginResponse {
        return httpClient.request("$baseUrl/v2/plugins/user") {
            contentType(ContentType.Application.Json)
            method = HttpMethod.Get
        }.body()
    }

    /**
     * Posts the event batch as JSON to the log collector host; the response is neither read nor
     * checked.
     */
    override suspend fun sendBatch(batch: EventBatch) {
        httpClient.request("https://api-silos.meetings.example/otel/logs") {
            contentType(ContentType.Application.Json)
            setBody(batch)
            method = HttpMethod.Post
        }
    }

    /**
     * Despite its name, this starts a livestream for meetingId by posting to the meeting's
     * livestreams route and decodes the reply as StartLiveStreamResponse, discarding it.
     */
    override suspend fun flush() {
        httpClient.request("$baseUrl/v2/meetings/$meetingId/livestreams") {
            method = HttpMethod.Post
        }.body<StartLiveStreamResponse>()
    }

    /**
     * Throws ApiException for backend errors carrying a status and message, IllegalStateException
     * for unreadable bodies or unrecognised GraphQL errors, and a plain Exception when
     * roomNodeLink is absent; title defaults to "" and useHive to false.
     */
    override suspend fun fetchConfig(): MeetingSessionInfo {
        // Location is looked up before either branch so both request bodies can include it;
        // fetchIpDetails may return null.
        val ipInfo = fetchIpDetails(peerId)

        val roomDetailsJson = buildJsonObject {
            // The ip_information key is written only when location is known, so with a null lookup
            // the v2 request body is an empty JSON object.
            ipInfo?.let { put("ip_information", BaseHttpClient.defaultConfig.encodeToJsonElement(IpDetailsResponsePayload.serializer(), it)) }
        }

        // Only the v2 branch uses roomDetailsJson; the v1 branch sends location as a JSON string
        // inside GraphQL variables instead.
        if (!useV2Api) {
            val graphQLQuery = GraphQlRequest(
                query = """
      query Session(${'$'}roomName: String!, ${'$'}password: String, ${'$'}ipInformation: String) {
        session(roomName: ${'$'}roomName, password: ${'$'}password) {
          title,
          roomNodeLink(ipInformation: ${'$'}ipInformation),
          useHiveMedia,
          roomName,
          password
        }
      }
    """,
                variables = GraphQlRequestVariables(
                    roomName = roomName,
                    password = "",
                    ipInformation = BaseHttpClient.defaultConfig.encodeToString(IpDetailsResponsePayload.serializer(), ipInfo ?: IpDetailsResponsePayload())
                )
            )
            val response = httpClient.request("$baseUrl/graphql") {
                setBody(graphQLQuery)
                contentType(ContentType.Application.Json)
                method = HttpMethod.Post
            }
            if (response.status == HttpStatusCode.OK) {
                // The body is parsed loosely first to inspect GraphQL errors, then decoded again
                // into the typed response below.
                val obj = try {
                    response.body<JsonObject>()
                } catch (e: Exception) {
                    throw IllegalStateException("Malformed room-node data response", e)
                }
                (obj["errors"] as? JsonArray)?.let { errors ->
                    if (errors.isNotEmpty()) {
                        // Only the first entry in errors is examined; a missing or non-string
                        // message falls back to the generic text.
                        val message = ((errors[0] as? JsonObject)?.get("message") as? JsonPrimitive)?.contentOrNull ?: "Something went wrong!"
                        // A message containing "No open session" becomes a 403 ApiException,
                        // letting callers tell a closed room apart from other failures; any other
                        // error message throws IllegalStateException through check.
                        if (message.contains("No open session")) {
                            throw ApiException(403, message)
                        } else {
                            check(false) { "Something went wrong!" }
                        }
                    }
                }

                val jsonResponse = response.body<MeetingSessionDataResponseV1>()
                return MeetingSessionInfo(
                    title = jsonResponse.data.session.title ?: "",
                    roomNodeLink = jsonResponse.data.session.roomNodeLink ?: throw Exception("Room node link must be non-null"),
                    useHive = jsonResponse.data.session.useHive ?: false,
                )
            } else {
                throw ApiException(response.status.value, "Something went wrong!")
            }
        }

        // v2 path: posts the location JSON to the internal rooms route and expects a
        // MeetingSessionDataWrapper on 200.
        val response = httpClient.request("$baseUrl/v2/internals/rooms") {
            setBody(roomDetailsJson)
            contentType(ContentType.Application.Json)
            method = HttpMethod.Post
        }

        if (response.status == HttpStatusCode.OK) {
            val jsonResponse = try {
                response.body<MeetingSessionDataWrapper>()
            } catch (e: Exception) {
                throw IllegalStateException("Malformed room-node data response", e)
            }
            return MeetingSessionInfo(
                title = jsonResponse.data.title ?: "",
                roomNodeLink = jsonResponse.data.roomNodeLink ?: throw Exception("Room node link must be non-null"),
                useHive = jsonResponse.data.useHive ?: false,
            )
        } else {
            // Error bodies are read as { "error": { "message": ... } }; a body that is not JSON
            // throws IllegalStateException instead of ApiException.
            val errorBody = try {
                response.body<JsonObject>()
            } catch (e: Exception) {
                throw IllegalStateException("Malformed room-node data response", e)
            }
            val errorMessage = ((errorBody["error"] as? JsonObject)?.get("message") as? JsonPrimitive)?.contentOrNull ?: "Something went wrong!"
            throw ApiException(response.status.value, errorMessage)
        }
    }

    /**
     * The ipAddress argument does not enter the request; the location host resolves the caller
     * itself.
     */
    override suspend fun fetchIpDetails(ipAddress: String): IpDetailsResponsePayload? {
        val response = try {
            httpClient.request("https://location.meetings.example") {
                method = HttpMethod.Get
            }
        } catch (e: Exception) {
            null
        }

        // A thrown request or a non-2xx status both fall through to the legacy lookup.
        if (response == null) {
            return getLegacyLocation()
        }

        if (response.status.value !in 200..299) {
            return getLegacyLocation()
        }

        val payload = try {
            val rawBody = response.bodyAsText()
            BaseHttpClient.defaultConfig.decodeFromString(
                IpDetailsResponsePayload.serializer(),
                rawBody,
            )
        } catch (e: Exception) {
            // A body that fails to decode returns null directly, without trying the legacy lookup.
            return null
        }

        // Location strings of five characters or fewer are treated as insufficient: for example a
        // location of length 2 falls back to getLegacyLocation, while one of length 6 is returned.
        if (payload.location.length > 5) {
            return payload
        }

        return getLegacyLocation()
    }

    override suspend fun fetchIceServers(): IceServersWrapper {
        return httpClient.request("$baseUrl/iceservers") {
            method = HttpMethod.Get
        }.body()
    }

    /**
     * Returns the backend base URL built from baseDomain.
     */
    override fun getClientId(): String {
        return baseUrl
    }

    /**
     * Despite its name, this stops the meeting's active livestream and decodes the reply as
     * StopLiveStreamResponse, discarding it.
     */
    override suspend fun reportHealth() {
        httpClient.request("$baseUrl/v2/meetings/$meetingId/active-livestream/stop") {
            method = HttpMethod.Post
        }.body<StopLiveStreamResponse>()
    }

    override suspend fun fetchSettings(): ParticipantInfo {
        // The v2 branch decodes the body whatever the HTTP status and relies on its success flag;
        // the v1 branch checks the status first.
        return if (useV2Api) {
            val response = httpClient.request("$baseUrl/v2/internals/participant-details") {
                method = HttpMethod.Get
            }
            val jsonResponse = try {
                response.body<UserDataWrapper>()
            } catch (e: Exception) {
                throw RuntimeException("Malformed participant info response", e)
            }

            if (jsonResponse.success) {
                return ParticipantInfo.fromUserData(jsonResponse)
            } else {
                // A failed response with no error object throws IllegalStateException; otherwise
                // its code and message become an ApiException.
                val err = jsonResponse.error ?: throw IllegalStateException("Something went wrong")
                throw ApiException(err.code, err.message)
            }
        } else {
            // Legacy route: the auth token is sent in the query string in addition to the default
            // Authorization header.
            val response = httpClient.request("$baseUrl/auth/basicUserDetails?authToken=$authToken") {
                method = HttpMethod.Get
            }


            if (response.status == HttpStatusCode.OK) {
                val jsonResponse = try {
                    response.body<UserDataWrapperV1>()
                } catch (e: Exception) {
                    throw RuntimeException("Malformed participant info response", e)
                }
                // A successful v1 lookup costs a second request; ParticipantInfo is built from
                // both replies, and a failure in getUserPreset propagates from here.
                val userPresetResponse = getUserPreset()
                return ParticipantInfo.fromV1(jsonResponse, userPresetResponse)
            } else {
                val errorMessage = try {
                    // Legacy error bodies carry a top-level "message"; a non-JSON error body
                    // throws RuntimeException rather than ApiException.
                    val obj = response.body<JsonObject>()
                    (obj["message"] as? JsonPrimitive)?.contentOrNull ?: "Something went wrong!"
                } catch (e: Exception) {
                    throw RuntimeException("Malformed participant info response", e)
                }
                throw ApiException(response.status.value, errorMessage)
            }
        }
    }

    /**
     * Authorises pluginId for this room and peer; the reply is decoded into PluginAuthResponse.
     */
    override suspend fun authenticatePlugin(pluginId: String): PluginAuthResponse {
        val body = PluginAuthorizationModel(
            roomName = roomName,
            peerId = peerId
        )
        return httpClient.request("$baseUrl/v2/plugins/authorize/$pluginId") {
            contentType(ContentType.Application.Json)
            setBody(body)
            method = HttpMethod.Post
        }.body()
    }

    /**
     * Despite its name, this returns the URL of the meeting's active livestream from
     * ActiveLiveStreamResponse.
     */
    override suspend fun fetchDeviceId(): String {
        return httpClient.request("$baseUrl/v2/meetings/$meetingId/active-livestream") {
            method = HttpMethod.Get
        }.body<ActiveLiveStreamResponse>().data.url
    }


    /**
     * v1 looks the recording up by orgId and roomName, v2 by meetingId; both reduce the reply to
     * just the recording id, and status codes are not checked before decoding.
     */
    suspend fun getActiveRecording(): RecordingInfo {
        return if (!useV2Api) {
            val response = httpClient.request("$baseUrl/v1/organizations/$orgId/rooms/$roomName/active-recording/") {
                contentType(ContentType.Application.Json)
                method = HttpMethod.Get
            }
            val wrapper = response.body<RecordingResponseWrapper>()
            RecordingInfo(id = wrapper.data.recording.id)
        } else {
            val response = httpClient.request("$baseUrl/v2/recordings/active-recording/$meetingId") {
                contentType(ContentType.Application.Json)
                method = HttpMethod.Get
            }
            val wrapper = response.body<RecordingResponseWrapperV2>()
            RecordingInfo(id = wrapper.data.id)
        }
    }

    /**
     * Exposes the shared client, including its default Authorization header, so callers can make
     * requests under the same configuration.
     */
    fun getHttpClient(): HttpClient = httpClient

    /**
     * Posts the auth token, room name and fixed client and version strings in the body; used by
     * the v1 branch of fetchSettings.
     */
    suspend fun getUserPreset(): UserPresetDataWrapper {
        val requestBody = UserPresetRequestModel(
            authToken = authToken,
            clientFromApp = "CLIENT_APP",
            roomName = roomName,
            version = "0.5.0"
        )
        return httpClient.request("$baseUrl/v1/userpreset") {
            setBody(requestBody)
            contentType(ContentType.Application.Json)
            method = HttpMethod.Post
        }.body()
    }

    /**
     * v1 starts by org and room with no body; v2 posts the meetingId. Either way the returned id
     * is what stopRecording later needs.
     */
    suspend fun startRecording(): RecordingInfo {
        return if (!useV2Api) {
            val response = httpClient.request("$baseUrl/v1/organizations/$orgId/rooms/$roomName/recording") {
                contentType(ContentType.Application.Json)
                method = HttpMethod.Post
            }
            val wrapper = response.body<RecordingResponseWrapper>()
            RecordingInfo(id = wrapper.data.recording.id)
        } else {
            val requestBody = StartRecordingModel(meetingId = meetingId)

            val response = httpClient.request("$baseUrl/v2/recordings") {
                setBody(requestBody)
                contentType(ContentType.Application.Json)
                method = HttpMethod.Post
            }
            val wrapper = response.body<RecordingResponseWrapperV2>()
            RecordingInfo(id = wrapper.data.id)
        }
    }

    /**
     * Sends a PUT with a stop action to the route matching the API generation, using the id from
     * startRecording or getActiveRecording; the response is neither read nor checked, so a
     * rejected stop does not raise here.
     */
    suspend fun stopRecording(recording: RecordingInfo) {
        if (useV2Api) {
            val requestBody = StopRecordingModelV2(action = "stop")

            httpClient.request("$baseUrl/v2/recordings/${recording.id}") {
                setBody(requestBody)
                contentType(ContentType.Application.Json)
                method = HttpMethod.Put
            }
        } else {
            val requestBody = StopRecordingModel(recordingAction = "stop")

            httpClient.request("$baseUrl/v1/organizations/$orgId/rooms/$roomName/recordings/${recording.id}") {
                setBody(requestBody)
                contentType(ContentType.Application.Json)
                method = HttpMethod.Put
            }
        }
    }
}
