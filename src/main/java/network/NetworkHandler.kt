package network

/**
 * The network component of one SDK instance, as ComponentRegistry hands it out.
 */
class NetworkHandler
