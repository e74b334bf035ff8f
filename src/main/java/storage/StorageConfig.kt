package storage

/**
 * The storage settings a ClientConfig may carry.
 */
class StorageConfig
