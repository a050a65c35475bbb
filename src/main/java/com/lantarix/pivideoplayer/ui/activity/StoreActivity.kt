package com.lantarix.pivideoplayer.ui.activity

import app.listeners.StoreActionFunction
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.b_2
import android.view.ViewGroup
import androidx.activity.C_2
import androidx.activity.D_2
import androidx.activity.m_2
import androidx.activity.n_2
import androidx.activity.o_2
import androidx.activity.p_2
import androidx.activity.q_2
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.d0_2
import androidx.lifecycle.P_2
import androidx.lifecycle.e0_2
import compose.KeyedComposable
import content.JVPThemeStore
import layout.ComposeLayoutParams
import savedstate.StateRegistryOwnerLookup
import sequences.SequenceUtils
import app.video.StoreViewModel
import app.tasks.StoreViewModelHolder

class StoreActivity : AppCompatActivity() {
    val viewModel: StoreViewModelHolder = StoreViewModelHolder(
        StoreViewModel::class,
        StoreActionFunction(this, 7),
        StoreActionFunction(this, 6),
        StoreActionFunction(this, 8)
    )

    /**
     * Only the content is swapped when a compose view is already attached. The early return skips
     * owner registration and setContentView, because both were done when that view was first
     * attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lightSystemBars = C_2.d

        // Edge-to-edge: transparent status bar, default scrims behind the navigation bar
        val statusBarStyle = D_2(0, 0, lightSystemBars)
        val navigationBarStyle = D_2(m_2.a, m_2.b, lightSystemBars)
        val decorView = window.decorView
        // Both flags come from the same check on the decor view's resources, so the status bar and
        // the navigation bar always get the same value.
        val statusBarDark = lightSystemBars.invoke(decorView.resources) as Boolean
        val navigationBarDark = lightSystemBars.invoke(decorView.resources) as Boolean
        val sdkInt = Build.VERSION.SDK_INT
        // The implementation depends on the API level: 29 and up, 26 to 28, and below 26.
        val edgeToEdge: q_2 = if (sdkInt >= 29) p_2() else if (sdkInt >= 26) o_2() else n_2()
        edgeToEdge.a(statusBarStyle, navigationBarStyle, window, decorView, statusBarDark, navigationBarDark)

        val content = KeyedComposable(1585646324, true, JVPThemeStore(this, 8))

        // Reuse an already attached compose view if there is one
        val existingView = window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as? d0_2
        if (existingView != null) {
            existingView.setParentCompositionContext(null)
            existingView.setContent(content)
            return
        }
        val composeView = d0_2(this)
        composeView.setParentCompositionContext(null)
        composeView.setContent(content)

        // Register this activity as the view tree's lifecycle, view model store and saved state owner
        val rootView = window.decorView
        // Each owner is set only when none is found from the root view, so an owner that is
        // already registered is never overwritten.
        if (P_2.f(rootView) == null) {
            P_2.j(rootView, this)
        }
        if (SequenceUtils.firstOrNull(SequenceUtils.mapNotNull(SequenceUtils.generate(e0_2.g, rootView), e0_2.h)) == null) {
            rootView.setTag(2131362652, this)
        }
        if (SequenceUtils.firstOrNull(
                SequenceUtils.mapNotNull(
                    SequenceUtils.generate(StateRegistryOwnerLookup.parentOf, rootView),
                    StateRegistryOwnerLookup.ownerOf
                )
            ) == null
        ) {
            b_2.z(rootView, this)
        }
        // The compose view is attached only after the owners are registered, so it can find them
        // once it is in the window.
        setContentView(composeView, ComposeLayoutParams.defaultParams)
    }
}
