/*
 * Serves three kinds of click from one class and casts its untyped arguments according to kind, so
 * a mismatched kind throws ClassCastException. Kind 0 applies an audio track from AudioTrackDialog
 * and kind 1 a subtitle track from SubtitleDialog. Both clear the previously checked button,
 * update the player, log an event when the player view has an action bar listener, and schedule a
 * follow-up task on the dialog 300 ms later. Any other kind handles a campaign banner click by
 * opening its URL and logging the click.
 */
package app.player.ui

import app.analytics.EventManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.view.View
import android.widget.RadioButton
import ads.AdSize2
import ads.PiCampaignInfo
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import pi.logger.LogHelper
import state.PlayerGlobals
import app.media4.VideoRecordsUtil
import tasks.SaveSubtitleRunnable
import app.media.tracks.AudioTrack
import app.media.tracks.AudioType
import app.media.tracks.SubtitleTrack
import app.media.tracks.SubtitleType
import java.util.LinkedHashMap

class SelectionClickListener(val target: Any, val option: Any, val track: Any, val kind: Int) : View.OnClickListener {

  override  fun onClick(v: View?) {
    when(kind){

     0-> {

       val dialog = target as AudioTrackDialog
       val track = track as AudioTrack

      val button = option as RadioButton
      // Keeps a single checked button by hand, since the rows are not grouped; clicking the button
      // that is already checked changes nothing here.
      if (dialog.selectedButton !== button) dialog.selectedButton?.isChecked = false

      dialog.selectedButton = button

      val view = dialog.playerView


      when (track.audioType) {

       AudioType.EMBEDDED_AUDIO -> {
         val videoPlayer = view.videoPlayer
         videoPlayer.selectTrack(1, track.audioId)
       }
       AudioType.NO_AUDIO -> {
         view.videoPlayer
           .disableTrackType(1)
       }
      }


      val listener = view.playerActionBarListener
      if (listener != null) {

       // The listener is cast to PlayerActivity, and currentWindow indexes videoList to find the
       // video being played.
       val position = (listener as PlayerActivity).currentWindow
       val video = listener.videoList[position]
       // Stores the choice for this video by passing the audio id, as a string, to
       // SaveSubtitleRunnable of kind 3 through VideoRecordsUtil.runInBackground.
       val adLoadTask = SaveSubtitleRunnable(video, 3, track.audioId.toString())
       VideoRecordsUtil.runInBackground(adLoadTask::run)

       val eventManager = EventManager
       val hashMap = LinkedHashMap<String, String>()
       hashMap["audio_name"] = track.audioName

          // This when has no else branch and is used as a value, so a new AudioType value stops
          // this code from compiling until it gets an event name.
          val type = when (track.audioType) {
           AudioType.NO_AUDIO -> "no_audio"
           AudioType.EMBEDDED_AUDIO -> "embedded_audio"
           }

       hashMap["audio_type"] = type
       eventManager.trackEvent("audio_track_changed",hashMap)


      }


      // Handler() binds to the current thread's looper; after 300 ms, DialogResizeTask of kind 1
      // dismisses the dialog, so the new check stays visible briefly.
      val handler: Handler = Handler()
      handler.postDelayed(DialogResizeTask(dialog, 1), 300)
     }



     1->{
        val dialog = target as SubtitleDialog
        val track = track as SubtitleTrack

        val button = option as RadioButton
        if (dialog.selectedButton !== button) dialog.selectedButton?.isChecked = false
        dialog.selectedButton = button

        val view = dialog.player

        when (track.subtitleType) {
         SubtitleType.EMBEDDED_SUBTITLE -> {
           // externalSubtitleSelected is set only for an external subtitle; the other two types clear it.
           PlayerGlobals.externalSubtitleSelected = false
           view.videoPlayer.selectTrack(2, track.subtitleId)
           // Playback resumes and the controls hide only if the user did not pause; the 5000 ms
           // timeout is set either way.
           if (!PlayerGlobals.pausedByUser) {
             view.videoPlayer.play()
             view.controlView?.hide()
           }
           view.controlView?.setShowTimeoutMs(5000)
          }
         SubtitleType.EXTERNAL_SUBTITLE -> {
           // The embedded subtitle track is turned off in the player before the external one is
           // flagged as selected.
           view.videoPlayer.disableTrackType(2)
           PlayerGlobals.externalSubtitleSelected = true
           view.updatePlayback(true)
          }
         SubtitleType.NO_SUBTITLE -> {
           PlayerGlobals.externalSubtitleSelected = false
           view.updatePlayback(false)
          }
      }

      // As in the audio case, the event is logged only when an action bar listener is set, but
      // nothing is saved for the video here.
      val listener = view.playerActionBarListener
      if (listener != null) {
       val eventManager = EventManager
       val hashMap = LinkedHashMap<String, String>()
       hashMap["subtitle_name"] = track.subtitleName

       val type = when (track.subtitleType) {
        SubtitleType.NO_SUBTITLE -> "no_subtitle"
        SubtitleType.EMBEDDED_SUBTITLE -> "embedded_subtitle"
        SubtitleType.EXTERNAL_SUBTITLE -> "external_subtitle"
       }

       hashMap["subtitle_type"] = type
       eventManager.trackEvent("subtitle_track_changed",hashMap)



         }


      val handler: Handler = Handler()
      handler.postDelayed(SubtitleLayoutRunnable(dialog, 1), 300)


         }


           else->{
             val adManager = target as BannerRectangularAdManager
             val info = option as PiCampaignInfo
             val size = track as AdSize2

            val activity = adManager.activity

            // If the ad manager reports that its activity is no longer alive, nothing happens, not
            // even logging.
            if (adManager.isActivityAlive(activity)) {
              LogHelper.logInfo(BannerRectangularAdManager.TAG, "inflatePiCampaignBannerAd() :: PiCampaignBanner '" + info.campaignName + "'  Clicked")
              try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.clickUrl)))

                }catch (e: ActivityNotFoundException) {
                  e.printStackTrace()
               }

            val event = EventManager
            val adSize = size.toString()
            val campaignName = info.campaignName
            val adPlacement = adManager.adPlacement

            val hashMap = LinkedHashMap<String, String>()
            hashMap["ad_placement"] = adPlacement.placementName
            hashMap["ad_shape"] = adSize
            hashMap["campaign_name"] = campaignName
            event.trackEvent("pi_campaign_click", hashMap)

             }


              }
     }

    }

}
