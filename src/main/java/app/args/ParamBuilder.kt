package app.args

/**
 * Builder for a parameter map holding a name and arguments.
 * Provides chainable setters.
 */
class ParamBuilder {
    private val params = HashMap<String, Any?>()

    /**
     * Sets the arguments in the parameters map.
     * @param args Map containing the arguments.
     * @return The ParamBuilder instance for chaining calls.
     */
    fun setArgs(args: Map<String, Any?>): ParamBuilder {
        params["args"] = args
        return this
    }

    /**
     * Sets the name in the parameters map.
     * @param name String containing the name.
     * @return The ParamBuilder instance for chaining calls.
     */
    fun setName(name: String): ParamBuilder {
        params["name"] = name
        return this
    }

    /**
     * Returns a copy of the builder's parameter map, ensuring "args" is present (as null if not set).
     * @return HashMap containing the built parameters.
     */
    fun build(): HashMap<String, Any?> {
        // Keeps "args" present as a key even when unset, without overwriting a value already set.
        if (!params.containsKey("args")) {
            params["args"] = null
        }
        // Returns a copy, so later setters or clear() leave a map already handed out unchanged.
        return HashMap(params)
    }

    /**
     * Clears the parameters map, resetting the builder for reuse.
     * @return The ParamBuilder instance for chaining calls.
     */
    fun clear(): ParamBuilder {
        params.clear()
        return this
    }
}
