package util

import android.content.res.AssetManager

object AssetUtils {

    /** Text of the feedback form's config asset. */
    @JvmStatic
    fun readAssetText(assets: AssetManager): String =
        assets.open("send_feedback.json").bufferedReader().use { it.readText() }
}
