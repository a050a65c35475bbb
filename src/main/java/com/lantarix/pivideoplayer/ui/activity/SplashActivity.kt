package com.lantarix.pivideoplayer.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import pi.logger.LogHelper

/**
 * The launcher screen: opens HomeActivity and closes itself.
 */
class SplashActivity : AppCompatActivity() {

    val logTag: String = LogHelper.toLogTag("SplashActivity")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogHelper.logInfo(logTag, "onCreate() :: opening HomeActivity")
        startActivity(Intent(this, HomeActivity::class.java))
        // Finishing after starting HomeActivity takes the splash screen off the back stack, so
        // Back does not return to it.
        finish()
    }
}
