package app.callbacks

import android.content.Intent

import androidx.recyclerview.widget.RecyclerView

import app.ui.holders.VideoFilesViewHolder

import com.lantarix.pivideoplayer.ui.activity.HomeActivity
import com.lantarix.pivideoplayer.ui.activity.SplashActivity

import ads.AdsStartupTask

/** Runnable dispatching based on the same integer selector. */
class TaskRunner(private val target: Any, private val kind: Int) : Runnable {
    /**
     * Each kind expects one target type; a mismatched pair throws ClassCastException when run, not
     * when constructed. Any kind outside 0 to 28 takes the last branch.
     */
    override fun run() {
        when (kind) {
            // kinds 0-16: InMobi internals, moved to TaskRunnerSdkInternals.kt
            17 -> (target as () -> Unit).invoke()
            18 -> {
                val activity = target as HomeActivity
                (activity.binding.recyclerView as RecyclerView).scrollToPosition(0)
                activity.mWatchHistoryThumbnailAdapter.notifyDataSetChanged()
            }
            19 -> {
                val activity = target as SplashActivity
                activity.startActivity(Intent(activity, HomeActivity::class.java))
                // Finishing after starting HomeActivity takes the splash screen off the back
                // stack, so Back does not return to it.
                activity.finish()
            }
            // kinds 20-24: InMobi / media3 internals, moved to TaskRunnerSdkInternals.kt
            25 -> (target as AdsStartupTask).invoke()
            // kind 26: media3 surface holder release, moved to TaskRunnerSdkInternals.kt
            27 -> (target as VideoFilesViewHolder).updateEmptyState()
            // kind 28 and else: Smaato rewarded ad, moved to TaskRunnerSdkInternals.kt
        }
    }
}
