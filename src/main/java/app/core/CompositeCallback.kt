/*
 * Handles three jobs, picking one by the type it casts the untyped value to: it collects the
 * media-store IDs selected in a video list fragment, it runs the contextual action mode of the
 * search screen, and it receives the install-referrer setup result. For the action mode,
 * onCreateActionMode raises the static SearchActivity.isSelectionModeActive flag,
 * onActionItemClicked acts on the adapter's current selection and usually finishes the mode, and
 * onDestroyActionMode lowers the flag, clears the activity's actionMode and empties the selection.
 * The referrer path fetches details, builds a string map and sends it as one analytics event.
 */
package app.core

import androidx.appcompat.view.ActionMode.Callback as ActionModeCallback
import androidx.appcompat.view.ActionMode

import app.analytics.EventManager as EventLogger

import androidx.appcompat.app.AlertDialog

import functions.ScopedFunction

import app.listeners.VideoTrackDialogClickListener

import pi.logger.LogHelper as Logger

import android.view.Menu

import app.model.MediaItem as VideoItem

import app.records.toVideoRecord

import com.android.installreferrer.api.InstallReferrerStateListener

import com.android.installreferrer.api.InstallReferrerClient

import com.lantarix.pivideoplayer.helpers.ExceptionLogger as ErrorReporter

import app.media4.VideoUtils
import app.media4.PlaybackLauncher
import app.referrer.InstallReferralReporter

import app.videolist.VideoListFragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.RemoteException
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.helpers.PiException
import com.lantarix.pivideoplayer.ui.activity.SearchActivity

import java.io.File
import java.io.UnsupportedEncodingException
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap

/**
 * The value is held untyped and each method casts it to the type it needs, so a value of another
 * type makes that method throw ClassCastException; kind is stored but not read by these methods.
 */
class CompositeCallback(
    var value: Any?,
    val kind: Int,
) :
    InstallReferrerStateListener,
    ActionModeCallback {

    // constructors of the SDK kinds (1, 4, 14, 16, 18, 23, 24, 27): moved to CompositeCallbackSdkInternals.kt
    // Glide/ExoPlayer/GMA members: moved to CompositeCallbackSdkInternals.kt
    fun selectedVideoIds(): HashSet<Any?>? {
        // This throws if the value is not a VideoListFragment.
        val fragment = value as VideoListFragment
        // Returning null means no active selection mode, which is distinct from an active mode
        // with nothing selected; that case yields an empty set.
        val selectionState = fragment.selectionState?.takeIf { it.isActive } ?: return null
        // Each selected item is passed through ScopedFunction(fragment, 13) before its
        // videoIdInMediaStore is read, and collecting into a HashSet merges duplicate IDs.
        return (selectionState.items as Iterable<*>)
            .asSequence()
            .map(ScopedFunction(fragment, 13))
            .mapTo(HashSet()) { (it as VideoItem).videoIdInMediaStore }
    }

    // onApplyWindowInsets, queryProvider: SDK internals, moved to CompositeCallbackSdkInternals.kt
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = true

    /**
     * Returning true lets the action mode start with the inflated search context menu.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        @Suppress("NAME_SHADOWING")
        val menu = menu!!

        // The select-all branch reads this flag, and onDestroyActionMode clears it.
        SearchActivity.isSelectionModeActive = true
        mode!!.getMenuInflater().inflate(
            R.menu.context_menu_search,
            menu,
        )
        return true
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        val composite = value as SearchActivity

        // With no action mode on the activity, the click is reported as handled and nothing else
        // runs.
        val actionMode = composite.actionMode ?: return true
        val selectionCount = composite.adapter.selection.selected.size
        var selectionAction = ""
        // Any action except select-all with an empty selection just closes the mode and logs no
        // event.
        if (item!!.itemId != R.id.cab_select_all &&
            selectionCount == 0
        ) {
            actionMode.finish()
            return true
        }

        when (item.itemId) {
            // Select-all keeps the mode open, selects the whole current list only while the flag
            // is set, and redraws every row so each shows its checked state.
            R.id.cab_select_all ->
                with(composite.adapter) {
                    if (SearchActivity.isSelectionModeActive) {
                        selection.selectAll(currentList)

                        notifyItemRangeChanged(0, itemCount)
                    }

                    composite.selectTextView(composite.adapter.selection.selected.size)
                    selectionAction = ""
                }

            R.id.cab_play -> {
                selectionAction = "play"
                val selectedVideos =
                    composite.adapter.selection.selectedItems(composite.adapter.currentList)
                // The selected items are converted to video records and passed to playback in the
                // order selectedItems returns them.
                PlaybackLauncher.startPlayback(composite, ArrayList(selectedVideos.map { it.toVideoRecord() }))
            }

            R.id.cab_share -> {
                selectionAction = "share"
                val uriList = ArrayList<Uri>()
                for (video in composite.adapter.selection.selectedItems(composite.adapter.currentList)) {
                    // Each file path is turned into a shareable URI for the chooser.
                    uriList.add(VideoUtils.uriForFile(composite, File(video.videoUrl)))
                }
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND_MULTIPLE
                    type = "video/*"
                    // The read-permission flag lets the receiving app open these URIs.
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    putExtra(Intent.EXTRA_STREAM, uriList)
                }

                composite.startActivity(
                    Intent.createChooser(
                        shareIntent,
                        composite.resources.getString(R.string.share_video),
                    ),
                )
            }

            R.id.cab_delete -> {
                selectionAction = "delete"
                // The selected items are copied into a new list because finishing the mode below
                // clears the adapter's selection; the confirm listener works on this copy.
                val videoList = ArrayList(
                    composite.adapter.selection.selectedItems(composite.adapter.currentList),
                )
                val builder = AlertDialog.Builder(composite)
                builder.setTitle(R.string.dialog_title_delete)
                // The selected count fills the message, so three selected videos put 3 into the
                // format string.
                builder.setMessage(composite.resources.getString(
                    R.string.dialog_message_delete,
                    composite.adapter.selection.selected.size,
                ))
                val confirmBuilder = builder
                    .setPositiveButton(
                        android.R.string.yes,
                        VideoTrackDialogClickListener(composite, videoList, 0),
                    )
                    .setNegativeButton(android.R.string.no, null)
                // With cancelling disabled, the dialog closes only through its yes or no button.
                confirmBuilder.setCancelable(false)

                confirmBuilder
                    .create()
                    .apply messageTextView@{
                        // The dialog is shown first, because its message view may not exist before
                        // that; the safe call skips the direction change if it is missing.
                        show()
                        findViewById<TextView>(android.R.id.message)?.apply {
                            textDirection = View.TEXT_DIRECTION_LOCALE
                        }
                    }
            }
        }

        // The count is read before finish, since ending the mode empties the selection; with three
        // selected and share chosen, the event logs 3.
        val selectedCount = composite.adapter.selection.selected.size
        if (item.itemId != R.id.cab_select_all) {
            actionMode.finish()
        }

        // For select-all the action string stays empty.
        EventLogger.logActionEvent(selectedCount, selectionAction, "search_list_activity")
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        SearchActivity.isSelectionModeActive = false
        val composite = value as SearchActivity
        composite.actionMode = null
        composite.adapter.apply {
            val currentList = this.currentList
            // Positions must be taken before the clear, because afterwards nothing is selected to
            // look up; those rows are then redrawn as unselected.
            val selectedIndices = selection.selectedPositions(currentList)

            selection.selected.clear()
            selectedIndices.forEach { notifyItemChanged(it) }
        }
    }

    /**
     * A disconnect is ignored and no reconnect is tried.
     */
    override fun onInstallReferrerServiceDisconnected() {}

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        val listener = value as InstallReferralReporter
        val client = listener.client as InstallReferrerClient
        val tag = listener.tag as String
        // In the install referrer library 0 means OK, 1 service unavailable and 2 feature not
        // supported; only 0 goes on to fetch details, and the early returns skip the connection
        // end in the finally block below.
        when (responseCode) {
            0 -> Unit
            1 -> {
                Logger.warn(tag, "Unable to connect to the service")
                return
            }

            2 -> {
                Logger.warn(tag, "InstallReferrer not supported")
                return
            }

            else -> {
                Logger.warn(tag, "responseCode not found.")
                return
            }
        }

        try {
            // fetchDetails can throw RemoteException, which the outer catch handles.
            val referrerBundle = client.fetchDetails().bundle
            var referrerMap = LinkedHashMap<String, String>()
            // If parsing fails with one of the two caught exceptions, the map stays empty and the
            // raw fields below are still added and sent.
            try {
                Logger.info(
                    tag,
                    "onInstallReferrerSetupFinished installReferrer : ${referrerBundle.getString("install_referrer")}",
                )
                // A missing install_referrer string throws here, outside these catches, so the
                // generic handler below logs it and no event is sent.
                referrerMap = listener.parse(
                    referrerBundle.getString("install_referrer")!!,
                )
            } catch (e: UnsupportedEncodingException) {
                Logger.warn(tag, "onInstallReferrerSetupFinished() :: encountered UnsupportedEncodingException - $e")
                ErrorReporter.report(
                    PiException("onInstallReferrerSetupFinished() :: encountered UnsupportedEncodingException", e),
                )
            } catch (e: StringIndexOutOfBoundsException) {
                Logger.warn(tag, "onInstallReferrerSetupFinished() :: encountered StringIndexOutOfBoundsException - $e")
            }

            // These keys are set after parsing, so they replace any parsed entries with the same
            // names.
            referrerMap["referrerUrl"] = referrerBundle.getString("install_referrer")!!
            // The two timestamps are in seconds and stored as decimal strings.
            referrerMap["referrerClickTime"] = referrerBundle.getLong("referrer_click_timestamp_seconds").toString()
            referrerMap["appInstallTime"] = referrerBundle.getLong("install_begin_timestamp_seconds").toString()
            referrerMap["instantExperienceLaunched"] = referrerBundle.getBoolean("google_play_instant").toString()
            val packageName = listener.installerPackageName()
            // The installer package is added only when the name is non-empty.
            if (packageName.isNotEmpty()) {
                referrerMap["installer_package"] = packageName
            }
            Logger.info(tag, "onInstallReferrerSetupFinished() :: referrerMap : $referrerMap")
            EventLogger.trackEvent("install_referral", referrerMap)
        } catch (e: RemoteException) {
            Logger.warn(tag, "onInstallReferrerSetupFinished() :: encountered remote exeption")
            ErrorReporter.report(PiException("onInstallReferrerSetupFinished() :: encountered remote exeption", e))
        } catch (e: Exception) {
            Logger.warn(
                tag,
                "onInstallReferrerSetupFinished() :: Encountered exception while fetching install referral data. Reason : ${e.message}",
            )
            ErrorReporter.report(
                PiException(
                    "onInstallReferrerSetupFinished() :: Encountered exception while fetching install referral data",
                    e,
                ),
            )
        } finally {
            // The connection ends whether the fetch succeeded or failed, but only on paths that
            // reached this try.
            client.endConnection()
        }
    }

    // companion createValue: SDK kinds' initial state, moved to CompositeCallbackSdkInternals.kt
}
