package compat

import android.os.Build

/** API-level guards of the job scheduling code. */
object ApiCompat {
    /** Content-URI triggers need Android 7.0 (API 24). */
    fun check() {
        check(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { "content-URI job triggers need API 24" }
    }
}
