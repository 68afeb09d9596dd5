/*
 * A chainable wrapper over one JSONObject. Each put returns the builder, and toString renders what
 * has been built so far.
 */
package json

import org.json.JSONObject

/** The extra_json that events carry. */
class JsonBuilder {
    private val json = JSONObject()

    fun putNumber(name: String, value: Number) = apply { json.put(name, value) }

    fun putString(name: String, value: String) = apply { json.put(name, value) }

    /**
     * The value goes through JSONObject.put, so putting the same name twice keeps only the last
     * value.
     */
    fun put(name: String, value: Any) = apply { json.put(name, value) }

    override fun toString(): String = json.toString()
}

/** The same builder under the name PlaylistFragment uses. */
typealias JsonPayload = JsonBuilder
