package app.core

import android.os.Bundle
import app.model.MediaItem
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.ReferrerDetails

/** The file a search result plays from. */
val MediaItem.videoUrl: String get() = path

/** A video's MediaStore _ID. */
val MediaItem.videoIdInMediaStore: Int get() = id

/** The referrer details of the connected client. */
fun InstallReferrerClient.fetchDetails(): ReferrerDetails = installReferrer

/** The details under the referrer service's bundle keys. */
val ReferrerDetails.bundle: Bundle
    get() = Bundle().apply {
        putString("install_referrer", installReferrer)
        putLong("referrer_click_timestamp_seconds", referrerClickTimestampSeconds)
        putLong("install_begin_timestamp_seconds", installBeginTimestampSeconds)
        putBoolean("google_play_instant", googlePlayInstantParam)
    }
