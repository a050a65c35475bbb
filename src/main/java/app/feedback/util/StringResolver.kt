package app.feedback.util

import android.content.Context

object StringResolver {

    /** The string resource named [resName] in the app, or [fallback] when there is none. */
    @JvmStatic
    fun resolve(context: Context, resName: String?, fallback: String): String {
        if (resName.isNullOrEmpty()) return fallback
        val id = context.resources.getIdentifier(resName, "string", context.packageName)
        return if (id != 0) context.getString(id) else fallback
    }
}
