package com.lantarix.pivideoplayer.ui.activity

import app.callbacks.TaskRunner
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
        // Starts HomeActivity and finishes, so Back does not return here.
        TaskRunner(this, 19).run()
    }
}
