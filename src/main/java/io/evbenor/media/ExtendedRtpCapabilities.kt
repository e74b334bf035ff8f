package io.evbenor.media

/** The codecs and header extensions both ends support, with the ids each end uses. */
typealias ExtendedRtpCapabilities = RtpCapabilities
