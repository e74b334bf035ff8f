/*
 * Collects initializers in call order and builds a ViewModelFactory from them.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class ViewModelFactoryBuilder {
    private val initializers = mutableListOf<Initializer<*>>()

    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) -> T,) {
        initializers.add(
            Initializer(
                viewModelClass = clazz.java,
                initializer = initializer,
            )
        )
    }

    fun build(): ViewModelProvider.Factory {
        // toTypedArray copies the list, so initializers added after build don't reach this
        // factory. The order is kept, so a later duplicate wins.
        return ViewModelFactory(*initializers.toTypedArray())
    }
}
