package com.lantarix.pivideoplayer.ui.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelLazy
import content.JVPThemeStore
import app.video.StoreViewModel

class StoreActivity : AppCompatActivity() {
    val viewModel: ViewModelLazy<StoreViewModel> = ViewModelLazy(
        StoreViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory },
        { defaultViewModelCreationExtras }
    )

    /**
     * Edge-to-edge (transparent status bar, default scrims behind the navigation bar), then the
     * store screen as compose content; setContent registers this activity as the view tree's
     * lifecycle, view model store and saved state owner before the compose view is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent { JVPThemeStore(this) }
    }
}
