/*
 * Keys a cache by Resources.Theme. The launcher mipmap id added in hashCode is constant, so
 * equality rests on the theme alone.
 */
package app.ui.cache

import android.content.res.Resources

import com.lantarix.pivideoplayer.R

internal class ThemeCacheKey(val theme: Resources.Theme) {
    override fun equals(other: Any?): Boolean = other is ThemeCacheKey && theme == other.theme
    override fun hashCode(): Int = theme.hashCode() * 31 + R.mipmap.ic_launcher
    override fun toString(): String = "Key(theme=$theme, id=${R.mipmap.ic_launcher})"
}
