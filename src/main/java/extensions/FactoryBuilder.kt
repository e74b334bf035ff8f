package extensions

import androidx.lifecycle.HasDefaultViewModelProviderFactory as FactoryProvider
import androidx.lifecycle.ViewModelProvider.NewInstanceFactory as SharedFactory

// The receiver only scopes the call; the shared instance is returned.
fun FactoryProvider.toFactory(): SharedFactory = SharedFactory.instance
