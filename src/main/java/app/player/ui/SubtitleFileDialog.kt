package app.player.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ListView
import android.widget.TextView
import com.lantarix.library.R
import com.lantarix.library.ui.PiVideoPlayerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import state.PlayerGlobals
import java.io.File

/**
 * Browser for a subtitle file (.srt or .vtt), starting in [folder]. Picking a file loads it as
 * the video's external subtitle; the top line shows the folder and goes one folder up.
 */
class SubtitleFileDialog(
    context: Context,
    val playerView: PiVideoPlayerView,
    private val folder: String,
) : Dialog(context) {

    lateinit var srtUpText: TextView
    lateinit var fileList: ListView
    var file: File? = null
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val browser = FileBrowser(this)
    lateinit var adapter: FileAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.subtitle_file_dialog)
        window?.setBackgroundDrawableResource(R.drawable.dialog_background)
        srtUpText = findViewById(R.id.srt_up_text)!!
        fileList = findViewById(R.id.file_list)!!
        adapter = FileAdapter(context, browser.entries)
        fileList.adapter = adapter
        // Without a folder of its own the browser starts at the top of the storage.
        val start = File(folder.ifEmpty { "/storage" })
        file = start
        srtUpText.text = start.path
        srtUpText.setOnClickListener(FileBrowserClickListener(this, 1))
        findViewById<TextView>(R.id.file_dialog_close)!!.setOnClickListener(FileBrowserClickListener(this, 0))
        fileList.setOnItemClickListener { _, _, position, _ ->
            val picked = browser.entries[position]
            if (picked.isDirectory) {
                file = picked
                srtUpText.text = picked.path
                scope.launch(block = FileLoadBlock(this))
            } else {
                // The picked file becomes the video's external subtitle and is selected.
                playerView.subtitlePath = picked.path
                PlayerGlobals.externalSubtitleSelected = true
                playerView.updatePlayback(true)
                dismiss()
            }
        }
        scope.launch(block = FileLoadBlock(this))
    }

    override fun onStart() {
        super.onStart()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        // Two thirds of the screen width, as the other track dialogs.
        window?.setLayout(point.x - point.x / 3, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onStop() {
        super.onStop()
        scope.cancel()
    }
}
