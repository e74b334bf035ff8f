package extensions

// The receiver only scopes the call; the shared instance is returned.
fun FactoryProvider.toFactory(): SharedFactory = SharedFactory.getInstance()
