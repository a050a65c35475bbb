/*
 * Acts on taps in the settings screen and on the result of a storage-permission request, choosing
 * the action by `actionId`: 0 opens the privacy-options form, 1 restores the purchase, and any
 * other value rescans the library or asks for fuller storage access. The restore and rescan paths
 * share state with `SettingsFragment` (`isPendingRefresh`) and with
 * `LibraryRegistry.scanController` (`promptHolder`). The rescan path marks the prompt as ASKED
 * before access is requested, and `onActivityResult` only starts a scan when it finds that mark.
 */
package app.videolist

import android.os.Build
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import ads.ConsentManager
import app.billing.result.MessageError
import app.billing.result.RestoreOutcome
import app.library.AccessAction
import app.library.ChangeCause
import app.library.LibraryRegistry
import app.library.PromptState
import app.library.ScanOutcome as ScanReason
import app.library.ScanRecord
import pi.logger.LogHelper
import app.media4.PermissionSource as PermissionEvent
import base.BaseActivity
import app.media4.StoragePermissionHelper
import app.media4.ToastUtils
import app.media4.billingManager
import flags.FeatureFlagUtil
import com.google.android.ump.UserMessagingPlatform
import com.lantarix.pivideoplayer.R
import kotlinx.coroutines.launch
import app.callbacks.NavigationCallback
import preferences.PreferenceClickListener

/**
 * One instance serves one `actionId`; the same object can also be registered as the callback for a
 * multi-permission request, whose map of grants it does not read.
 */
class PreferenceClickHandler(
    val owner: SettingsFragment,
    val actionId: Int
) : PreferenceClickListener, ActivityResultCallback<Map<String, Boolean>> {

    override fun onPreferenceClick(preference: Preference): Unit {
        when (actionId) {
            0 -> {
                val activity = owner.activity ?: return
                ConsentManager.getInstance(activity.applicationContext)
                UserMessagingPlatform.showPrivacyOptionsForm(
                    activity,
                    ConsentDismissListener(activity, owner)
                )
            }
            1 -> {
                // `isPendingRefresh` blocks re-entry, so a second tap while a restore is running
                // returns without starting another.
                if (owner.isPendingRefresh) return
                val activity = owner.activity ?: return
                ToastUtils.showToast(R.string.toast_processing_start_message, activity)
                owner.isPendingRefresh = true
                // The restore runs in the fragment's lifecycle scope, so it is cancelled when the
                // fragment is destroyed.
                owner.lifecycleScope.launch {
                    try {
                        val billingManager = activity.billingManager
                        // A `RestoreOutcome` shows unlocked or not-found depending on
                        // `hasPurchase`, and a `MessageError` shows a failure toast and logs its
                        // message; any other result type shows nothing.
                        when (val result =
                            billingManager.restorePurchases2("remove_ads_forever")) {
                            is RestoreOutcome -> {
                                if (result.hasPurchase) {
                                    ToastUtils.showToast(
                                        R.string.toast_pro_features_unlocked,
                                        activity
                                    )
                                } else {
                                    ToastUtils.showToast(R.string.toast_no_purchases_found, activity)
                                }
                            }
                            is MessageError -> {
                                ToastUtils.showToast(R.string.toast_processing_failure, activity)
                                LogHelper.logError(
                                    owner.logTag,
                                    "handleRestorePurchaseClick() :: ${result.message}"
                                )
                            }
                            else -> {
                                // Not handled
                            }
                        }
                    } catch (e: Exception) {
                        LogHelper.logError(
                            owner.logTag,
                            "handleRestorePurchaseClick() :: Error restoring purchase",
                            e
                        )
                        ToastUtils.showToast(R.string.toast_processing_failure, activity)
                    } finally {
                        // The flag is cleared in `finally`, so success, error result, exception
                        // and cancellation all re-enable the button; without this, restore would
                        // stay blocked for the fragment's life.
                        owner.isPendingRefresh = false
                    }
                }
            }
            else -> {
                val activity = owner.activity ?: return
                val controller = LibraryRegistry.scanController
                // True when the user granted only some videos rather than full storage access.
                val limitedAccess = StoragePermissionHelper.hasPartialAccess(activity)
                val flagEnabled = FeatureFlagUtil.partialAccessFlag.value == true
                // With the flag on, from API 34 the partial-access picker opens instead of the
                // request for full access.
                val closePip = flagEnabled && Build.VERSION.SDK_INT >= 34
                // The path is chosen only while no scan job is scheduled, and a tap during a
                // pending scan does nothing. Without partial access, a full scan starts. With
                // partial access on API 33, or with the flag off, the prompt is marked ASKED and
                // the full-access guide is shown. With partial access, the flag on and API 34, the
                // partial-access picker opens instead.
                val action = if (controller.scheduledJob == null) {
                    if (!limitedAccess) {
                        controller.startScan(true)
                        AccessAction.NONE
                    } else if (!closePip) {
                        // This mark lets `onActivityResult` tell that the permission request came
                        // from this screen.
                        controller.promptHolder.value = PromptState.ASKED
                        val record = ScanRecord(
                            controller.storageLoader.openSnapshot(),
                            ScanReason.PERMISSION_REQUESTED,
                            null,
                            null,
                            null
                        )
                        // Reports a result built from the current storage snapshot with reason
                        // PERMISSION_REQUESTED, before any new access is granted.
                        controller.onResult(record)
                        AccessAction.REQUEST_FULL_ACCESS
                    } else {
                        // The host activity must be a `BaseActivity`; otherwise the cast throws
                        // `ClassCastException`.
                        StoragePermissionHelper.showPartialAccessPicker(activity as BaseActivity)
                        AccessAction.NONE
                    }
                } else {
                    AccessAction.NONE
                }
                // The guide is shown only on the ASKED path; the navigation callback is created
                // with code 6.
                if (action == AccessAction.REQUEST_FULL_ACCESS) {
                    StoragePermissionHelper.showFullAccessGuide(
                        activity,
                        "settings",
                        NavigationCallback(owner, 6),
                        "rescan_full_access_guide"
                    )
                }
            }
        }
    }

    override fun onActivityResult(isGranted: Map<String, Boolean>) {
        val context = owner.context ?: return
        StoragePermissionHelper.logPermissionState(context, PermissionEvent.SETTINGS_RESCAN)
        val controller = LibraryRegistry.scanController
        // Counts as granted only with video access that is full, not partial: if the user picks
        // just some videos, `hasPartialAccess` is true and this is false.
        var granted = StoragePermissionHelper.hasAnyVideoAccess(context) &&
            !StoragePermissionHelper.hasPartialAccess(context)
        val promptHolder = controller.promptHolder
        // Only a prompt started from here counts as granted
        if (promptHolder.value != PromptState.ASKED) {
            granted = false
        } else {
            promptHolder.value = PromptState.NONE
        }
        if (granted) {
            // The grant is recorded as a change cause before the scan starts, with `false` passed
            // to `startScan`, unlike the `true` used in the direct rescan path.
            LibraryRegistry.coordinator.record(ChangeCause.PERMISSION_GRANTED, true)
            controller.startScan(false)
        }
    }

}
