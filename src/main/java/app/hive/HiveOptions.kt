/*
 * Supplies the session factory devices use; defaults to HiveUnifiedPlan.factory().
 */
package app.hive

import minemex.HiveUnifiedPlan
import minemex.SessionBase

class HiveOptions(
  /** Handler name. */
  private val handlerName: String = "UnifiedPlan",
  val handlerFactory: () -> SessionBase = HiveUnifiedPlan.factory(),
) {
}
