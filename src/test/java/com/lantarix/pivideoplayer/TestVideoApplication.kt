package com.lantarix.pivideoplayer

import android.os.Bundle
import com.google.firebase.FirebaseApp
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric starts this in place of VideoApplication (its Test<name> rule). On a device
 * firebase-common's FirebaseInitProvider, merged into the manifest, sets Firebase up before
 * Application.onCreate; Robolectric creates no manifest provider first, so this does that step.
 * Robolectric's bindService hands Firebase Sessions no binder, so its session service stays off
 * here (the app's manifest doesn't name it).
 */
class TestVideoApplication : VideoApplication() {
    override fun onCreate() {
        val info = shadowOf(packageManager).getInternalMutablePackageInfo(packageName).applicationInfo!!
        info.metaData = (info.metaData ?: Bundle()).apply { putBoolean("firebase_sessions_enabled", false) }
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
