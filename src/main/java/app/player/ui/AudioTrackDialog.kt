/*
 * Shows the player's audio tracks as a scrollable list of radio buttons, one inflated row per
 * track, and checks the row whose track is flagged selected. Each button gets a
 * SelectionClickListener of kind 0, which switches the audio and later closes the dialog. After
 * the first layout, a DialogResizeTask of kind 0 caps the list height, and onStart sets the window
 * width from the screen width.
 */
package app.player.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import com.lantarix.library.R
import com.lantarix.library.ui.PiVideoPlayerView
import app.media.tracks.AudioTrack
import app.media.tracks.Track

class AudioTrackDialog(context: Context, private val audioTracks: List<Track>, val playerView: PiVideoPlayerView
            ) : Dialog(context) {

  lateinit var scrollView: ScrollView
  lateinit var radioButtonList: LinearLayout
  /**
   * The rows sit in a plain LinearLayout, so nothing unchecks buttons automatically; the click
   * listener reads this field to find the old button and clear it.
   */
  var selectedButton: RadioButton? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.player_audio_track_dialog)
    window?.setBackgroundDrawableResource(R.drawable.dialog_background)

    scrollView =  findViewById(R.id.audio_dialog_scroll_view)!!
    radioButtonList =  findViewById(R.id.radio_button_list)!!

    // Every item must be an AudioTrack, otherwise the cast throws.
    for(item in audioTracks) {
      val track = item as AudioTrack

      val view = View.inflate(getContext(), R.layout.player_simple_radio_button, null)
      val radioButton =  view.findViewById<RadioButton>(R.id.radio_button)!!

      radioButton.text = track.audioName

      val isSelected = track.isSelected
      if (isSelected) {
        radioButton.isChecked = isSelected
        selectedButton = radioButton
      }

      radioButton.setOnClickListener(SelectionClickListener(this, radioButton, track, 0))

      radioButtonList.addView(view)
    }

    // Posted to the view's queue so it runs after layout, when the list's width and height are no
    // longer zero.
    radioButtonList.post(DialogResizeTask(this, 0))
  }


  override fun onStart() {
    super.onStart()
    val windowManager = getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = windowManager.defaultDisplay
    val point = Point()
    display.getSize(point)
    val screenWidth = point.x
    val screenHeight = screenWidth - screenWidth / 3
    // The width is two thirds of the screen width; for example, 1080 px gives 1080 - 360 = 720,
    // and the height wraps the content.
    window!!.setLayout(screenHeight, ViewGroup.LayoutParams.WRAP_CONTENT)
  }

}
