package app.stats

/**
 * The update a ServiceCallback receives.
 */
class CallStatsInfo
