package app.args

/**
 * Builder for a parameter map holding a name and arguments.
 * Provides chainable setters.
 */
class ParamBuilder {
    private val params = HashMap<String, Any?>()

    /**
     * Sets the arguments in the parameters map.
     * @param args HashMap containing the arguments.
     * @return The ParamBuilder instance for chaining calls.
     */
    fun setArgs(args: HashMap<String, Any?>): ParamBuilder {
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
     * Returns the builder's parameter map, ensuring "args" is present (as null if not set).
     * @return HashMap containing the built parameters.
     */
    fun build(): HashMap<String, Any?> {
        // Keeps "args" present as a key even when unset, without overwriting a value already set.
        if (!params.containsKey("args")) {
            params["args"] = null
        }
        // Returns the live map, not a copy, so later setters or clear() also change it.
        return params
    }

    /**
     * Clears the parameters map, resetting the builder for reuse.
     * @return The ParamBuilder instance for chaining calls.
     */
    fun clear(): ParamBuilder {
        // Also empties any map build() already returned.
        params.clear()
        return this
    }
}
