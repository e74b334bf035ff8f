/*
 * Pairs each request constant with a camelCase string held in value. No two values repeat, so
 * matching a string against value finds at most one constant. A value does not always echo its
 * constant's name, so code that turns a constant into text should read value rather than name.
 */
package app.signal.events

enum class RequestMethod(val value: String) {

    GET_ROOM_STATE("getRoomState"),
    GET_ROUTER_RTP_CAPABILITIES("getRouterRtpCapabilities"),
    CREATE_WEB_RTC_TRANSPORT("createWebRtcTransport"),
    JOIN_ROOM("joinRoom"),
    CONNECT_WEB_RTC_TRANSPORT("connectWebRtcTransport"),
    PRODUCE("produce"),
    PAUSE_PRODUCER("pauseProducer"),
    RESUME_PRODUCER("resumeProducer"),
    CLOSE_PRODUCER("closeProducer"),
    MUTE_SELF_AUDIO("muteSelf"),
    UN_MUTE_SELF_AUDIO("unmuteSelf"),

    // Chat & Poll & Page
    GET_CHAT_MESSAGES("getChatMessages"),
    /**
     * Sending uses chatMessage, a separate string from getChatMessages above.
     */
    SEND_CHAT_MESSAGE("chatMessage"),
    VOTE_POLL("votePoll"),
    GET_POLLS("getPolls"),
    NEW_POLL("newPoll"),
    GET_PAGE("getPage"),

    // Global mute/kick commands
    MUTE_ALL_VIDEO("muteAllVideo"),
    /**
     * This value carries a New suffix that the neighbouring muteAllVideo lacks, so copy it
     * exactly.
     */
    MUTE_ALL_AUDIO("muteAllNew"),
    KICK_ALL("kickAll"),

    // Singular mute/kick
    MUTE_PEER_AUDIO("disableAudioPeerNew"),
    MUTE_PEER_VIDEO("disableVideoPeer"),
    KICK_PEER("kick"),

    // Plugins
    ADD_ROOM_PLUGIN("addPlugin"),
    REMOVE_ROOM_PLUGIN("removePlugin"),

    // Pin
    PIN_PARTICIPANT("pinPeer"),

    // Presentation
    START_PRESENTING("startPresenting"),
    STOP_PRESENTING("stopPresenting"),
    /**
     * The string keeps its All segment even though the constant name has none.
     */
    ACCEPT_PRESENTING_REQUEST("acceptAllRequestToJoinStage"),
    REJECT_PRESENTING_REQUEST("rejectRequestToJoinStage"),
    REMOVE_PEER_FROM_STAGE("removePeerFromStage"),

    REQUEST_TO_JOIN_STAGE("requestToJoinStage"),
    WITHDRAW_REQUEST_TO_JOIN_STAGE("withdrawRequestToJoinStage"),
    ACCEPT_WAITLIST_REQUEST("acceptWaitingRequest"),
    REJECT_WAITLIST_REQUEST("rejectWaitingRequest"),

    // Messages
    ROOM_MESSAGE("roomMessage"),
    PEER_MESSAGE("message")
}
