package com.lantarix.pivideoplayer.ui.activity

import android.content.Context
import android.content.Intent
import app.util2.handleActivityResult
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.EventManager
import app.drag.DeleteListener
import app.listeners.FocusChangeListener
import app.listeners.ResultObserver
import app.listeners.SearchEditorActionListener
import app.listeners.SearchResultFunction
import app.listeners.VideoTrackDialogClickListener
import app.core.CompositeCallback
import app.media4.PlaybackLauncher
import app.model.MediaItem
import app.records.toVideoRecord
import app.ui.home.VideoAdapter
import app.video.SearchViewModel
import app.video.data.VideoFileRemover
import callbacks.ItemSelectionCallback
import com.bumptech.glide.Glide
import com.lantarix.pivideoplayer.R
import databinding.SearchBinding
import factories.RecordsViewModelFactory
import listeners.ConfigurableTextWatcher
import pi.logger.LogHelper

/**
 * The search screen opened from Home's search entry: videos whose title contains the typed text
 * (two characters or more, or on the keyboard's search action) are listed, played on a tap, and
 * removed from the list through the row menu. Its dialog twin is SearchDialogFragment.
 */
class SearchActivity : AppCompatActivity(), ItemSelectionCallback, DeleteListener {

    lateinit var binding: SearchBinding
    lateinit var adapter: VideoAdapter
    lateinit var searchViewModel: SearchViewModel
    /** The listed results. */
    var items = ArrayList<MediaItem>()
    /** Set while a started search has not delivered results yet. */
    var searching = false
    var actionMode: ActionMode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectionMode = false
        binding = SearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        searchViewModel = ViewModelProvider(this, RecordsViewModelFactory(application, 2)).get(SearchViewModel::class.java)
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        binding.toolbar.setNavigationOnClickListener { finish() }

        adapter = VideoAdapter(this, this, Glide.with(this))
        adapter.onSelectionChanged = SearchResultFunction(this, 0)
        binding.resultsList.layoutManager = LinearLayoutManager(this)
        binding.resultsList.adapter = adapter
        binding.fastScroller.setRecyclerView(binding.resultsList)
        searchViewModel.queryState.observe(this, ResultObserver(this, 0))

        val searchInput = binding.searchInput
        searchInput.threshold = 2
        searchInput.setOnEditorActionListener(SearchEditorActionListener(this, 0))
        searchInput.onFocusChangeListener = FocusChangeListener(this, FocusChangeListener.LAUNCHER_SEARCH)
        searchInput.addTextChangedListener(ConfigurableTextWatcher(this, 4))
        // The keyboard opens once the field is attached.
        searchInput.post { showKeyboard() }
    }

    /** The system delete dialog's answer (request 300) passes through app.util2's handler, as on the list screens. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        handleActivityResult(requestCode, resultCode, data, this)
    }

    override fun onDestroy() {
        selectionMode = false
        super.onDestroy()
    }

    /** Runs the typed text as the search; the results arrive through queryState. */
    fun performSearch2() {
        val queryText = binding.searchInput.text.toString()
        LogHelper.logInfo(SearchViewModel.TAG, "performSearch() :: queryText : $queryText")
        searchViewModel.queryText = queryText
        searchViewModel.repository.update(queryText)
        searching = true
    }

    fun showKeyboard() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(binding.searchInput, InputMethodManager.SHOW_IMPLICIT)
    }

    fun updateActionModeTitle(count: Int) {
        val mode = actionMode ?: return
        if (count == 0) {
            mode.finish()
            return
        }
        mode.title = "$count ${getString(R.string.header_selected)}"
        mode.invalidate()
    }

    /** Same as [updateActionModeTitle], under the name the selection bar (CompositeCallback) calls. */
    fun selectTextView(count: Int) = updateActionModeTitle(count)

    override fun onItemClicked(item: Any) {
        // While selecting, a tap toggles the item instead of playing it.
        if (!selectionMode) {
            playItem(item as MediaItem)
        } else {
            toggleSelection(item as MediaItem)
        }
    }

    override fun onItemLongClicked(item: Any) {
        // The first long press starts the selection bar; later ones reuse it.
        if (actionMode == null) {
            actionMode = startSupportActionMode(CompositeCallback(this, 0))
        }
        toggleSelection(item as MediaItem)
    }

    private fun toggleSelection(item: MediaItem) {
        adapter.selection.toggle(item)
        adapter.notifyItemChanged(adapter.currentList.indexOf(item))
        updateActionModeTitle(adapter.selection.selected.size)
    }

    override fun onMenuAction(itemId: Int, item: Any) {
        val mediaItem = item as MediaItem
        when (itemId) {
            R.id.play -> {
                playItem(mediaItem)
                EventManager.trackItemCount(1, "play", "search_list_activity")
            }
            R.id.popup_rename_feature -> Toast.makeText(this, R.string.feature_coming_soon, Toast.LENGTH_SHORT).show()
            R.id.delete -> {
                val list = arrayListOf(mediaItem)
                val dialog = AlertDialog.Builder(this)
                    .setTitle(R.string.confirm_deletion)
                    .setMessage(R.string.delete_this_video)
                    .setPositiveButton(android.R.string.yes, VideoTrackDialogClickListener(this, list, 0))
                    .setNegativeButton(android.R.string.no, null)
                    .setCancelable(false)
                    .create()
                dialog.show()
                dialog.findViewById<TextView>(android.R.id.message)?.textDirection = View.TEXT_DIRECTION_LOCALE
            }
        }
    }

    override fun onDeleteSuccess(deletedVideoList: List<MediaItem>) {
        VideoFileRemover.deleteVideos(deletedVideoList)
        removeFromResults(deletedVideoList)
        Toast.makeText(this, R.string.delete_success_toast, Toast.LENGTH_SHORT).show()
    }

    override fun onDeleteFailure(deletedVideoList: List<MediaItem>) {
        VideoFileRemover.deleteVideos(deletedVideoList)
        removeFromResults(deletedVideoList)
        Toast.makeText(this, R.string.restored_from_trash, Toast.LENGTH_SHORT).show()
    }

    override fun onDeletePartial(deletedVideoList: List<MediaItem>) {
        VideoFileRemover.deleteVideos(deletedVideoList)
        removeFromResults(deletedVideoList)
    }

    /** Plays the one video; the click is logged with its place in the list (-1 if gone). */
    fun playItem(item: MediaItem) {
        PlaybackLauncher.startPlayback(this, arrayListOf(item.toVideoRecord()), 0)
        val currentList = adapter.currentList
        EventManager.trackVideoClick("search_page", currentList.indexOfFirst { it.id == item.id }, currentList.size, false)
    }

    /** Drops the given videos (by id) from the shown results. */
    private fun removeFromResults(removed: List<MediaItem>) {
        if (removed.isEmpty()) return
        val ids = removed.map { it.id }.toSet()
        items = ArrayList(items.filter { it.id !in ids })
        adapter.submitList(items)
        binding.emptyText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        binding.resultsList.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
    }

    companion object {
        /** Set while rows are being selected; the row menus stay closed meanwhile. */
        @JvmStatic
        var selectionMode = false

        /** [selectionMode] under the name the selection bar (CompositeCallback) uses. */
        var isSelectionModeActive: Boolean
            get() = selectionMode
            set(value) { selectionMode = value }
    }
}
