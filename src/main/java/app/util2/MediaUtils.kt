/*
 * Handles activity results for three request codes. Code 200 stores the returned URI under
 * "sdCardUri" and keeps persistent read/write access to it, while 300 and 400 turn the result code
 * into a flag for the video or folder delete notifier. Each notifier copies DeleteHelper's
 * listener and lists, clears that shared state, then reports to the copied listener, so a repeated
 * call finds nothing to report.
 */
package app.util2

import android.app.Activity
import android.content.Intent
import android.support.v4.media.session.PrefsHolder
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.drag.DeleteHelper
import pi.logger.LogHelper

public fun handleActivityResult(
	requestCode: Int,
	resultCode: Int,
	intent: Intent?,
	activity: AppCompatActivity,
){
	LogHelper.info(
		DeleteHelper.TAG,
		"onActivityResult() :: requestCode : " + requestCode +
			", resultCode : " + resultCode +
			",  intent : " + intent
	)
	// Request codes not listed here are only logged.
	when (requestCode) {
		200 -> {
			if (resultCode == Activity.RESULT_OK && intent != null) {
				val uri = intent.data
				val uriString = uri.toString()
				PrefsHolder.tinyDB.putString("sdCardUri", uriString)
				// Only the read and write grant bits present on the returned intent are passed on
				// for persistence.
				val takeFlags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
				activity.contentResolver.takePersistableUriPermission(uri!!, takeFlags)
				Toast.makeText(activity, 2131886207, Toast.LENGTH_SHORT).show()
			}
		}

		300 -> {
			// Any result other than RESULT_OK, including a cancel, is passed on as false.
			val isConsent =
				resultCode == Activity.RESULT_OK
			notifyVideoDeleteResult2(isConsent)
		}

		400 -> {
			val isConsent =
				resultCode == Activity.RESULT_OK
			notifyFolderDeleteResult2(isConsent)
		}
	}
}

public fun notifyVideoDeleteResult2(
	isSuccess: Boolean,
) {
	val listener = DeleteHelper.deleteListener
	// Copies are taken before clearing, so the listener gets the lists as they stood rather than
	// the emptied shared ones.
	val pendingVideoList = DeleteHelper.pendingVideoList.toList()
	val deletedVideoList = DeleteHelper.deletedVideoList.toList()

	// State is cleared before the listener runs, so a listener starting another delete begins
	// empty.
	DeleteHelper.deleteListener = null
	DeleteHelper.pendingVideoList.clear()
	DeleteHelper.deletedVideoList.clear()

	if (isSuccess) {
		LogHelper.info(
			DeleteHelper.TAG,
			"notifyVideoDeleteResult() :: deleting ${pendingVideoList.size} videos success"
		)
		listener?.onDeleteSuccess(pendingVideoList)
	} else {
		LogHelper.warn(
			DeleteHelper.TAG,
			"notifyVideoDeleteResult() :: deleting ${pendingVideoList.size} videos failed, ${deletedVideoList.size} were already gone"
		)
		// On failure the listener gets deletedVideoList, not the pending list.
		listener?.onDeleteFailure(deletedVideoList)
	}
}

public fun notifyFolderDeleteResult2(isSuccess: Boolean) {
	val listener = DeleteHelper.resultCallback
	val pendingFolderList = DeleteHelper.pendingFolderList.toList()
	val deletedFolderList = DeleteHelper.remainingFolderList.toList()

	DeleteHelper.resultCallback = null
	DeleteHelper.pendingFolderList.clear()
	DeleteHelper.remainingFolderList.clear()

	if (isSuccess) {
		LogHelper.info(
			DeleteHelper.TAG,
			"notifyFolderDeleteResult() :: deleting ${pendingFolderList.size} folders success"
		)
		listener?.onDeleteSuccess(pendingFolderList)
	} else {
		LogHelper.warn(
			DeleteHelper.TAG,
			"notifyFolderDeleteResult() :: deleting ${pendingFolderList.size} folders failed, ${deletedFolderList.size} were already gone"
		)
		// As with videos, failure reports the copied remainingFolderList.
		listener?.onDeleteFailure(deletedFolderList)
	}
}
