/*
 * Base for permission controllers, holding the shared controller container and an overridable
 * onDestroy hook that does nothing.
 */
package controllers

import base.BaseController

internal abstract class AbstractPermissionController(val controllerContainer: ControllerContainer) :
    BaseController() {
    open fun onDestroy() {}
}
