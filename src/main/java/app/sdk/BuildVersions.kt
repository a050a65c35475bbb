/*
 * Reads SDK extension versions when the object is first initialized on API 30 and above, and
 * reports whether the device runs Vanilla Ice Cream or a later preview.
 */
package app.sdk

import android.os.Build
import app.os.ExtensionVersions

object BuildVersions {

    init {
        // Reads the SDK extension versions on API 30 and above.
        val sdkInt = Build.VERSION.SDK_INT

        if (sdkInt >= Build.VERSION_CODES.R) {
            ExtensionVersions.getExtensionVersion(30)
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            ExtensionVersions.getExtensionVersion(31)
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            ExtensionVersions.getExtensionVersion(33)
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            ExtensionVersions.getExtensionVersion(1000000)
        }
    }

    /**
     * True on a VANILLA_ICE_CREAM or later release; on an UPSIDE_DOWN_CAKE-or-later preview
     * (codename not "REL"), it is true only when the uppercased codename sorts at or after
     * "VANILLAICECREAM".
     */
    val isAtLeastVanillaIceCream: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                "REL" != Build.VERSION.CODENAME &&
                Build.VERSION.CODENAME.uppercase().compareTo(
                    "VanillaIceCream".uppercase()
                ) >= 0
}
