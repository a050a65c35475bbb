/*
 * Routes menu clicks and task-success callbacks to a target object whose expected type is chosen
 * by the integer kind. onMenuItemClick handles three cases. Kind 4 treats target as the folder
 * video list and kind 5 as the confirm-menu fragment; any other kind treats it as the all-videos
 * list. The two list branches save the sort choice under their own key, notify VideoListObservable
 * and leave the click unconsumed, while kind 5 opens a yes/no dialog. onSuccess hands the task
 * result to target as a one-argument function.
 */
package net.pubnative.lite.sdk.contentinfo

import android.content.DialogInterface
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.tasks.OnSuccessListener
import com.lantarix.pivideoplayer.helpers.SortMenuHelper

import dialogs.DialogBuilder

import listeners.ActionExpandListener
import app.listeners.DialogClickListener

import menuclick.MenuClickListener
import menuclick.MenuItemClickHandler

import observers.VideoListObservable

import videolists.AllVideosFragment
import videolists.ConfirmMenuFragment
import videolists.FolderVideosFragment

/**
 * The creator must pair kind with a matching target, since every branch casts target and a
 * mismatch throws ClassCastException.
 */
class RequestTaskWrapper(
    val target: Any,
    val kind: Int,
) :
    MenuClickListener,
    MenuItemClickHandler,
    OnSuccessListener<Any?> {
    // onExpandFailed, onWebViewCloseRequested, frameForTimeUs, perform, onDatabaseReset: SDK internals, moved to RequestTaskWrapperSdkInternals.kt
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        // The same true value sets the dialog as cancelable and is returned to mark the kind 5
        // click as consumed.
        val boolean = true
        when (this.kind) {
            4 -> {
                val fragment = target as FolderVideosFragment
                SortMenuHelper.saveSelection(menuItem, "folder_videos")
                // Videos are reloaded before the scroll so the list starts at the top of the new
                // order; the binding!! throws if the fragment's view is already gone.
                fragment.reloadVideos()
                (fragment.binding!!.recyclerView as RecyclerView).scrollToPosition(0)
                val observable = VideoListObservable
                observable.markChanged()
                observable.notifyObservers()
                menuItem.setShowAsAction(8)
                // A fresh empty View becomes the item's action view, and the listener argument (1
                // here, 2 in the all-videos branch) tells the two list cases apart.
                val actionView: View = View(fragment.U())
                menuItem.setActionView(actionView)
                menuItem.setOnActionExpandListener(ActionExpandListener(1))
                // Returning false leaves the click unconsumed, so other handlers can still react
                // to it.
                return false;
            }
            5 -> {
                val fragment = target as ConfirmMenuFragment
                // Only one item id opens the dialog; any other item returns false and passes on.
                if (menuItem.getItemId() != 2131362199) {
                    return false;
                }
                val builder = DialogBuilder(fragment.U())
                builder.title(2131886162)
                builder.message(2131886161)
                // The positive button's listener carries the fragment and code 2, and the negative
                // button has no listener of its own.
                val configuredBuilder = builder.setPositiveButton(android.R.string.yes, DialogClickListener(fragment, 2))
                    .setNegativeButton(android.R.string.no, null as DialogInterface.OnClickListener?)
                configuredBuilder.params.cancelable = boolean;
                val dialog = configuredBuilder.create()
                dialog.show()
                // The message view is looked up only after show(), and the null check covers a
                // dialog without that view.
                val messageView = dialog.findViewById<TextView>(android.R.id.message)
                if (messageView != null) {
                    messageView.setTextDirection(5)
                }
                return boolean
            }
            else -> {
                val fragment = target as AllVideosFragment
                SortMenuHelper.saveSelection(menuItem, "all_videos")
                val observable = VideoListObservable
                observable.markChanged()
                observable.notifyObservers()
                menuItem.setShowAsAction(8)
                val actionView: View = View(fragment.o())
                menuItem.setActionView(actionView)
                menuItem.setOnActionExpandListener(ActionExpandListener(2))
                return false;
            }
        }
    }

    // apply: Smaato VAST macro injector, moved to RequestTaskWrapperSdkInternals.kt
    override fun onSuccess(result: Any?) {
        // Every kind takes the same path: target is invoked with the result and its return value
        // is dropped.
        when (this.kind) {
            7 -> {
                val callback = target as (Any?) -> Any?
                callback.invoke(result)
                return
            }
            else -> {
                val callback = target as (Any?) -> Any?
                callback.invoke(result)
                return
            }
        }
    }

    // sendRequest: Firebase datatransport CCT upload, moved to RequestTaskWrapperSdkInternals.kt
}
