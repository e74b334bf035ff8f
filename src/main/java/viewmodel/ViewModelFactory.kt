/*
 * Creates ViewModels by matching the requested class against the registered initializers.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

internal class ViewModelFactory(
    private vararg val initializers: Initializer<*>,
) : ViewModelProvider.Factory {

    // Every matching initializer runs; the last one decides the result.
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // Matching uses class equality, so subclasses don't match. If two initializers share a
        // class, both run and the second one's instance is returned. If none match,
        // IllegalArgumentException is thrown.
        return initializers
            .filter { it.viewModelClass == modelClass }
            .map { initializer ->
                initializer.initializer(extras) as? T
            }
            .lastOrNull()
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
