@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Controller for saved state owner and provide accessors for [SavedStateRegistry] class.
 */
public class SavedStateRegistryController private constructor(
  private val owner: SavedStateRegistryOwner
) {

  public val savedStateRegistry: SavedStateRegistry = SavedStateRegistry()
  /**
   * Set once attach has run and never cleared; performRestore uses it to attach lazily.
   */
  private var restored = false

  /**
   * Attach this controller to [owner].
   * <br>
   * Must be called while the [owner]'s lifecycle is still in its initialization stage.
   */
  public fun attach() {
    val lifecycle = owner.lifecycle
    // Throws IllegalStateException once the lifecycle has left INITIALIZED.
    check(lifecycle.currentState == Lifecycle.State.INITIALIZED) {
      "Restarter must be created only during owner's initialization stage"
    }
    // The Recreator observer is registered before the registry attaches to the same lifecycle.
    lifecycle.addObserver(Recreator(owner))
    savedStateRegistry.performAttach(lifecycle)
    restored = true
  }

  /**
   * Restores [SavedStateRegistry] from [savedState], attaching this controller first if needed.
   * <br>
   * Must be called before the [owner] is started.
   *
   * @param savedState the previously recorded saved state of [owner].
   */
  public fun performRestore(savedState: Bundle?) {
    if (!restored) {
      attach()
    }
    val lifecycle = owner.lifecycle
    // Restoring once the owner is STARTED or later throws IllegalStateException.
    check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
      "performRestore cannot be called when owner is ${lifecycle.currentState}"
    }
    savedStateRegistry.performRestore(savedState)
  }

  /**
   * Saves the state of [savedStateRegistry] into [outBundle].
   */
  public fun performSave(outBundle: Bundle) {
    savedStateRegistry.performSave(outBundle)
  }

  public companion object {
    @JvmStatic
    public fun create(owner: SavedStateRegistryOwner): SavedStateRegistryController {
      return SavedStateRegistryController(owner)
    }
  }
}
