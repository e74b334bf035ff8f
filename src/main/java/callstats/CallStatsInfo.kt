package callstats

import io.evbenor.core.network.models.IpDetailsResponsePayload

/**
 * The peer's IP and location details (city, country, region, loc, timezone, ip, postal).
 */
typealias CallStatsInfo = IpDetailsResponsePayload
