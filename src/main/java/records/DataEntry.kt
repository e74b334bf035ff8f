/*
 * An empty record class with no members or state.
 */
package records

class DataEntry
