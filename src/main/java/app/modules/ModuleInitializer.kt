/*
 * Single-method interface that sets up a module from an Android Context.
 */
package app.modules

import android.content.Context

public fun interface ModuleInitializer {
  public fun initialiseModule(context: Context)
}
