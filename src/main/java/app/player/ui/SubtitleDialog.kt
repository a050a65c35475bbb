/*
 * Shows the subtitle tracks as a list of radio buttons, one inflated row per track, and pre-checks
 * the selected track. Each button gets a SelectionClickListener with kind 1. After layout, a
 * posted SubtitleLayoutRunnable caps the list height. A separate button opens the player's
 * subtitle file picker, and onStart sizes the window relative to the screen width.
 */
package app.player.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView
import app.media.tracks.SubtitleTrack
import app.media.tracks.Track
import com.lantarix.library.ui.PiVideoPlayerView

class SubtitleDialog(
    context: Context,
    val subtitleList: List<Track>,
    val player: PiVideoPlayerView
) : Dialog(context) {
    /**
     * These views are set in onCreate. SubtitleLayoutRunnable reads radioButtonList and
     * scrollView, so it must not run before then.
     */
    lateinit var radioButtonList: LinearLayout
    lateinit var scrollView: ScrollView
    lateinit var btnLoadFile: TextView
    /**
     * This stays null when no track is selected. If several tracks are selected, the last one
     * wins.
     */
    var selectedButton: RadioButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(1)
        setContentView(2131558476)
        window?.setBackgroundDrawableResource(2131230877)
        scrollView = findViewById<ScrollView>(2131362428)!!
        radioButtonList = findViewById<LinearLayout>(2131362396)!!
        btnLoadFile = findViewById<TextView>(2131361964)!!

        for (track in subtitleList) {
            // Every element must be a SubtitleTrack; any other Track subtype throws
            // ClassCastException here.
            val subtitleTrack = track as SubtitleTrack
            val inflate = View.inflate(getContext(), 2131558479, null)
            val radioButton = inflate.findViewById<RadioButton>(2131362394)!!
            radioButton.setText(subtitleTrack.subtitleName)
            val selected = subtitleTrack.isSelected
            if (selected) {
                radioButton.setChecked(selected)
                selectedButton = radioButton
            }
            radioButton.setOnClickListener(SelectionClickListener(this, radioButton, subtitleTrack, 1))
            radioButtonList.addView(inflate)
        }
        // The runnable is posted so it runs after the layout pass, when the list's width and
        // height have been measured rather than still zero.
        radioButtonList.post(SubtitleLayoutRunnable(this, 0))
        // The file picker opens before this dialog is dismissed, while its player is still in use.
        btnLoadFile.setOnClickListener {
            player.showSubtitleFilePicker()
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        val windowManager = getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay = windowManager.getDefaultDisplay()
        val point = Point()
        defaultDisplay.getSize(point)
        val screenWidth = point.x
        // This keeps two thirds of the screen width, using integer division. For example, 1080 px
        // gives 1080 - 360 = 720, and 1000 px gives 1000 - 333 = 667.
        val dialogWidth = screenWidth - (screenWidth / 3)
        getWindow()!!.setLayout(dialogWidth, -2)
    }
}
