package com.lantarix.pivideoplayer

import android.os.Bundle
import androidx.startup.InitializationProvider
import com.google.firebase.FirebaseApp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric starts this in place of VideoApplication (its Test<name> rule). On a device the
 * providers merged into the manifest start before Application.onCreate: firebase-common's
 * FirebaseInitProvider sets Firebase up, then androidx.startup's InitializationProvider runs the
 * initializers its meta-data names (ProcessLifecycleOwner's among them). Robolectric creates no
 * manifest provider first, so this does those steps in that order.
 * Robolectric's bindService hands Firebase Sessions no binder, so its session service stays off
 * here (the app's manifest doesn't name it).
 */
class TestVideoApplication : VideoApplication() {
    override fun onCreate() {
        val info = shadowOf(packageManager).getInternalMutablePackageInfo(packageName).applicationInfo!!
        info.metaData = (info.metaData ?: Bundle()).apply { putBoolean("firebase_sessions_enabled", false) }
        FirebaseApp.initializeApp(this)
        Robolectric.buildContentProvider(InitializationProvider::class.java).create()
        super.onCreate()
    }
}
