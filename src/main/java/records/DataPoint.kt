package records

/**
 * One data point of a batch.
 */
class DataPoint
