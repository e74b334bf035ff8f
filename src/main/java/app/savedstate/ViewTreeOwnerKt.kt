/*
 * Extension that stores a SavedStateRegistryOwner, or null, in a View tag under a fixed resource
 * id.
 */
package app.savedstate

import android.view.View
import androidx.savedstate.SavedStateRegistryOwner

public fun View.setViewTreeSavedStateRegistryOwner(savedStateRegistryOwner: SavedStateRegistryOwner?) {
  setTag(R.id.view_tree_saved_state_registry_owner, savedStateRegistryOwner)
}
