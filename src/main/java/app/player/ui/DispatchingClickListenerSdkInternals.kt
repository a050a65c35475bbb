package app.player.ui

// Decompiled library and SDK internals that R8 merged into DispatchingClickListener: media3's
// control-view settings clicks (kinds 1-5), the ad SDKs' clicks (6-13, 15), and Play Core's
// completeUpdate as it stood inlined in the update nudge's restart click; moved here verbatim so
// DispatchingClickListener keeps only the app's kinds. Stays excluded.
import android.support.v4.media.session.b_2
import android.util.Log
import android.view.View
import androidx.media3.ui.PlayerControlView
import app.analytics.EventManager
import app.callbacks.NavigationCallback
import app.media.logging.PlayCoreLogger
import app.media.util.AppUpdateService
import app.media.util.UpdateTaskRunnable
import app.media4.StoragePermissionHelper
import app.player.events.PaidEventListener
import app.player.ui2.ControlsHolder
import app.player.ui2.OptionViewHolder
import app.player.ui2.PlayerLayoutState
import app.ui.holders.HomeViewHolder
import app.videolist.AboutDialogFragment
import app.videolist.DirectoryListFragment
import app.videolist.ExitBottomSheetFragment
import app.videolist.FolderVideosDialogFragment
import app.videolist.HistoryVideosDialogFragment
import app.videolist.SearchDialogFragment
import app.videolist.SettingsDialogFragment
import app.videolist.WebViewDialogFragment
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.install.InstallException
import com.inmobi.media.E8_2
import com.inmobi.media.x2_2
import com.lantarix.pivideoplayer.update.UpdateNudgeManager
import com.smaato.sdk.core.mvvm.view.SmaatoSdkViewDelegate
import com.smaato.sdk.core.ui.WatermarkImageButton
import com.smaato.sdk.nativead.view.NativeAdRendererImpl
import com.smaato.sdk.nativead.view.RendererHelper
import com.smaato.sdk.richmedia.widget.ClosableView
import net.pubnative.lite.sdk.models.NativeAd

internal class DispatchingClickListenerSdkInternals(
    val target: Any,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            1 -> {
                val controlView = target as PlayerControlView
                // Passes the inverse of the current r0 value.
                controlView.p(!controlView.r0)
            }
            2 -> {
                val controlView = (target as ControlsHolder).controlView
                val player = controlView.q0
                // Runs only with a player that passes R0(29); otherwise nothing changes and the
                // dialog stays open.
                if (player != null && player.R0(29)) {
                    val params = player.A0().a().d(1).l(1, false).b()
                    player.Q(params)
                    val text = controlView.getResources().getString(2131886291)
                    // Replaces slot 1 of the menu text array so the menu shows the new selection's
                    // text.
                    controlView.m.j[1] = text
                    controlView.r.dismiss()
                }
            }
            3 -> {
                val holder = target as OptionViewHolder
                val adapterPosition = holder.getBindingAdapterPosition()
                val controls = holder.controls
                val anchorView = controls.G
                // Only positions 0 and 1 open a submenu; any other position, including an unbound
                // holder, dismisses the menu.
                if (adapterPosition == 0) {
                    controls.e(controls.n, anchorView)
                } else if (adapterPosition == 1) {
                    controls.e(controls.p, anchorView)
                } else {
                    controls.r.dismiss()
                }
            }
            4 -> {
                val controlView = (target as ControlsHolder).controlView
                val player = controlView.q0
                // Same guard as kind 2: no player, or R0(29) false, leaves the dialog open.
                if (player != null && player.R0(29)) {
                    val params = player.A0().a().d(3).g().i().k().b()
                    player.Q(params)
                    controlView.r.dismiss()
                }
            }
            5 -> {
                val holder = target as PlayerLayoutState
                // Callbacks are reset on every click, including clicks from views other than the
                // two matched below.
                holder.resetHideCallbacks()
                if (view.getId() == 2131362107) {
                    holder.showAnimator.start()
                } else if (view.getId() == 2131362106) {
                    holder.hideAnimator.start()
                }
            }
            6 -> MaxNativeAdView.b(target as MaxNativeAd, view)
            7 -> SmaatoSdkViewDelegate.b(target as SmaatoSdkViewDelegate, view)
            8 -> WatermarkImageButton.a(target as WatermarkImageButton, view)
            9 -> NativeAdRendererImpl.b(target as NativeAdRendererImpl, view)
            10 -> RendererHelper.b(view, target as Runnable)
            11 -> ClosableView.a(target as ClosableView, view)
            12 -> E8_2.a(target as E8_2, view)
            13 -> x2_2.a(target as x2_2, view)
            15 -> (target as NativeAd).onNativeClick(view)
            else -> {
                // Every kind outside 0 to 23, negatives included, lands here and expects an
                // UpdateNudgeManager.
                val manager = target as UpdateNudgeManager
                // Falls back to 0 when no version code is stored.
                val versionCode = b_2.b.preferences.getInt("update_nudge_flow_version_code", 0)
                UpdateNudgeManager.trackEvent("complete_requested", UpdateNudgeManager.buildVersionParams(versionCode))
                val updateImpl = manager.appUpdateManager
                val packageName = updateImpl.context.packageName
                val service = updateImpl.service
                val connection = service.binder
                // With no bound connection the task fails at once with code -9 instead of posting
                // work.
                val task = if (connection == null) {
                    val logger = AppUpdateService.LOGGER
                    // Level 6 is Log.ERROR, so the message is written only when PlayCore error
                    // logging is enabled.
                    if (Log.isLoggable("PlayCore", 6)) {
                        Log.e("PlayCore", PlayCoreLogger.formatMessage(logger.prefix, "onError(%d)", -9))
                    }
                    Tasks.forException<Void>(InstallException(-9))
                } else {
                    AppUpdateService.LOGGER.info("completeUpdate(%s)", packageName)
                    val source = TaskCompletionSource<Void>()
                    val completeRunnable = UpdateTaskRunnable(service, source, source, packageName, 1)
                    // The completion work runs on the connection's handler thread; success and
                    // failure both arrive through source.
                    val postRunnable = UpdateTaskRunnable(connection, source, source, completeRunnable, 2)
                    connection.getHandler().post(postRunnable)
                    source.task
                }
                // Attached in both branches, so an immediate -9 failure also reaches the listener.
                task.addOnFailureListener(PaidEventListener(manager, versionCode, 5))
            }
        }
    }
}
