/*
 * Exposes stage actions as fire-and-forget calls: requesting and cancelling access, granting or
 * denying it for one participant or everyone, joining, leaving and kicking. Each method launches a
 * coroutine on the injected scope that forwards to the matching stage controller method. Each
 * method then returns at once, so callers get no result or error back.
 */
package dyte.core.feat

import base.BaseFeature
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import meeting.listener.StageListener
import stage.StageController

/**
 * Listeners are typed to StageListener through BaseFeature, but this class itself never notifies
 * them.
 */
public class Stage internal constructor(
  private val stageController: StageController,
  private val serialScope: CoroutineScope
) : BaseFeature<StageListener>() {

  public fun cancelRequestAccess() {
    serialScope.launch { stageController.cancelRequestAccess() }
  }

  public fun denyAccess(id: String) {
    serialScope.launch { stageController.denyAccess(id) }
  }

  public fun denyAccessAll() {
    serialScope.launch { stageController.denyAccessAll() }
  }

  public fun grantAccess(id: String) {
    serialScope.launch { stageController.grantAccess(id) }
  }

  public fun grantAccessAll() {
    serialScope.launch { stageController.grantAccessAll() }
  }

  public fun join() {
    serialScope.launch { stageController.join() }
  }

  public fun kick(id: String) {
    serialScope.launch { stageController.kick(id) }
  }

  public fun leave() {
    serialScope.launch { stageController.leave() }
  }

  public fun requestAccess() {
    serialScope.launch { stageController.requestAccess() }
  }
}
