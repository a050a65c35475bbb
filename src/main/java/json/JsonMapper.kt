package json

import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Builds objects from JSON through the constructor whose parameters all carry [JsonName]. A key
 * missing or null in the JSON passes null; lists of such objects are read element by element.
 */
class JsonMapper {

    fun <T> parseAssetJson(type: Class<T>, text: String): T? = fromObject(type, JSONObject(text))

    private fun <T> fromObject(type: Class<T>, json: JSONObject): T {
        val constructor = type.declaredConstructors.first { c ->
            c.parameterAnnotations.isNotEmpty() && c.parameterAnnotations.all { a -> a.any { it is JsonName } }
        }
        val args = constructor.parameterAnnotations.mapIndexed { i, annotations ->
            val name = annotations.filterIsInstance<JsonName>().first().value
            if (json.isNull(name)) null else convert(constructor.genericParameterTypes[i], json.get(name))
        }
        @Suppress("UNCHECKED_CAST")
        return constructor.newInstance(*args.toTypedArray()) as T
    }

    private fun convert(type: Type, value: Any): Any? = when {
        type is ParameterizedType && value is JSONArray -> {
            val element = type.actualTypeArguments[0]
            ArrayList<Any?>().apply {
                for (i in 0 until value.length()) add(if (value.isNull(i)) null else convert(element, value.get(i)))
            }
        }
        type == String::class.java -> value.toString()
        type is Class<*> && value is JSONObject -> fromObject(type, value)
        else -> value
    }
}
