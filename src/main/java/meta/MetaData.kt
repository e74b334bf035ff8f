package meta

/**
 * The meta data of a rich push notification.
 */
class MetaData
