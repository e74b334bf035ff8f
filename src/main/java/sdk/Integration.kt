package sdk

/**
 * One integration listed in a ClientConfig.
 */
class Integration
