/*
 * Shows a full-screen search dialog over the video library: typed text goes through
 * `performSearch3` into `SearchViewModel.repository`, and the observed query state feeds the
 * results list. Item taps and menu actions play, rename or delete a `MediaItem`; deletion goes
 * through `VideoFileRemover`, and the removed items are then filtered out of `results` by id in
 * `updateResults`. `binding` exists only between `onCreateView` and `onDestroyView`, so the
 * keyboard helpers and `updateResults` depend on being called within that window. A restore from
 * saved state closes the dialog at once unless the partial-access flag is on.
 */
package app.videolist

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.EventManager
import app.drag.DeleteListener
import pi.logger.LogHelper
import app.media4.PlaybackLauncher
import app.ui.home.VideoAdapter as SearchResultsAdapter
import app.video.SearchViewModel
import app.video.data.VideoFileRemover
import app.records.toVideoRecord
import flags.FeatureFlagUtil
import callbacks.ItemSelectionCallback
import com.bumptech.glide.Glide
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ui.activity.SearchActivity
import databinding.SearchBinding
import listeners.ConfigurableTextWatcher
import app.listeners.ResultObserver
import app.model.MediaItem
import factories.RecordsViewModelFactory as AppViewModelFactory

class SearchDialogFragment : DialogFragment(), ItemSelectionCallback, DeleteListener {

    /**
     * This is null outside the view lifecycle; each `binding!!` use assumes the view exists.
     */
    var binding: SearchBinding? = null
    lateinit var adapter: SearchResultsAdapter
    lateinit var searchViewModel: SearchViewModel
    var searchTriggered = false
    /**
     * The list whose items are filtered by id in `updateResults`; it is replaced, not changed in
     * place.
     */
    var results = ArrayList<MediaItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This resets the shared static selection flag on `SearchActivity`, so the search list
        // starts outside selection mode.
        SearchActivity.selectionMode = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        Dialog(requireContext()).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SearchBinding.inflate(inflater, container)
        return binding!!.root
    }

    override fun onDestroyView() {
        SearchActivity.selectionMode = false
        hideKeyboard()
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // The window is set to a transparent, match-parent layout in `onStart`, once the dialog's
        // window exists, so the dialog fills the screen.
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // Pushing the current query value back into the repository reruns the search when the
        // dialog returns to view. The guard covers the case where `onViewCreated` dismissed early
        // and never set up the view model; reading it then would throw
        // `UninitializedPropertyAccessException`.
        if (::searchViewModel.isInitialized) {
            searchViewModel.repository.value?.let { searchViewModel.repository.update(it) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Close when restored from saved state unless the flag is set
        if (savedInstanceState != null && FeatureFlagUtil.partialAccessFlag.value != true) {
            dismiss()
            return
        }
        searchViewModel = ViewModelProvider(
            this,
            AppViewModelFactory(requireActivity().application, 2)
        ).get(SearchViewModel::class.java)

        with(binding!!) {
            toolbar.apply {
                setNavigationIcon(R.drawable.ic_dialog_close_24)
                setNavigationOnClickListener { dismiss() }
            }
            // `threshold` is the number of characters to type before autocomplete suggestions
            // appear; it is set again on each focus gain below.
            searchInput.threshold = 2

            adapter = SearchResultsAdapter(
                context = requireContext(),
                source = this@SearchDialogFragment,
                glide = Glide.with(this@SearchDialogFragment)
            )
            resultsList.apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = this@SearchDialogFragment.adapter
                fastScroller.setRecyclerView(this)
            }
            searchViewModel.queryState.observe(viewLifecycleOwner, ResultObserver(this@SearchDialogFragment, 3))
            // This fires on the IME search action or on Enter key-down only, so the key-up of the
            // same press doesn't search twice; returning true consumes the event.
            searchInput.setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
                ) {
                    performSearch3()
                    true
                } else false
            }

            searchInput.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    searchInput.threshold = 2
                }
            }

            searchInput.addTextChangedListener(ConfigurableTextWatcher(this@SearchDialogFragment, 5))

        }
        // Show keyboard after popup appears
        binding!!.searchInput.post { showKeyboard() }

    }

    override fun onItemClicked(item: Any) {
        // Items are assumed to be `MediaItem`; any other type throws `ClassCastException`.
        playItem(item as MediaItem)
    }

    override fun onMenuAction(itemId: Int, item: Any) {
        val mediaItem = item as MediaItem
        when (itemId) {
            R.id.play -> {
                playItem(mediaItem)
                EventManager.trackItemCount(1, "play", "search_list_activity")
            }

            R.id.popup_rename_feature -> {
                context?.let {
                    Toast.makeText(it, R.string.feature_coming_soon, Toast.LENGTH_SHORT).show()
                }
            }

            R.id.delete -> {
                val list = arrayListOf(mediaItem)
                // With the dialog not cancellable, only Yes or No closes it. Yes calls
                // `onDeleteSuccess` directly with a one-item list.
                val dialog = AlertDialog.Builder(requireContext())
                    .setTitle(R.string.confirm_deletion)
                    .setMessage(R.string.delete_this_video)
                    .setPositiveButton(android.R.string.yes) { _, _ ->
                        onDeleteSuccess(list = list)
                    }
                    .setNegativeButton(android.R.string.no, null)
                    .setCancelable(false)
                    .create()
                dialog.show()
                // The message view can be looked up only after `show()`, when the dialog's views
                // exist; the text direction follows the locale.
                dialog.findViewById<TextView>(android.R.id.message)?.textDirection =
                    View.TEXT_DIRECTION_LOCALE
            }
        }
    }

    override fun onItemLongClicked(item: Any) {}

    /**
     * The three delete callbacks each delete the files and drop the items from the list; they
     * differ only in the toast they show.
     */
    override fun onDeleteSuccess(list: List<MediaItem>) {
        val items = list.map { it as MediaItem }
        VideoFileRemover.deleteVideos(items)
        updateResults(items)
        context?.let {
            Toast.makeText(it, R.string.delete_success_toast, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDeletePartial(list: List<MediaItem>) {
        val items = list.map { it as MediaItem }
        VideoFileRemover.deleteVideos(items)
        updateResults(items)
        val size = items.size
        context?.let {
            Toast.makeText(
                it,
                size.toString() + " " + it.getString(R.string.videos_deleted_successfully),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onDeleteFailure(list: List<MediaItem>) {
        val items = list.map { it as MediaItem }
        VideoFileRemover.deleteVideos(items)
        updateResults(items)
        context?.let {
            Toast.makeText(
                it,
                R.string.restored_from_trash,
                Toast.LENGTH_SHORT
            ).show()
        }

    }

    /**
     * This plays only the chosen item, as a one-element list starting at index 0. The logged
     * position is its index in the adapter's current list, or -1 if it is absent, and the dialog
     * closes afterwards.
     */
    fun playItem(item: MediaItem) {
        val videoCollection = item.toVideoRecord()
        val videoCollectionList = arrayListOf(videoCollection)
        PlaybackLauncher.startPlayback(
            requireActivity(),
            videoCollectionList,
            0
        )
        val currentList: List<MediaItem> = adapter.currentList
        EventManager.trackVideoClick(
            "search_page",
            currentList.indexOfFirst { it.id == item.id },
            currentList.size,
            false
        )
        dismiss()
    }

    fun performSearch3() {
        val queryText = binding!!.searchInput.text.toString()
        LogHelper.logInfo(SearchViewModel.TAG, "performSearch() :: queryText : $queryText")
        // The text is sent to the repository unchanged, including when it is empty.
        searchViewModel.queryText = queryText
        searchViewModel.repository.update(queryText)
        searchTriggered = true
    }

    fun showKeyboard() {
        // The window soft-input mode asks for the keyboard to stay visible, and `showSoftInput`
        // then requests it for the search field.
        dialog?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        )

        val imm = requireContext().getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        imm.showSoftInput(binding!!.searchInput, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard() {
        val imm =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // This reads `binding`, so it must run before `binding` is set to null, as `onDestroyView`
        // does.
        imm.hideSoftInputFromWindow(binding!!.searchInput.windowToken, 0)
    }

    fun updateResults(newItems: List<MediaItem>) {
        // An empty list or a destroyed view leaves `results` untouched.
        if (newItems.isEmpty() || binding == null) return

        // Drop the items whose ids are in the given list
        val newIds = newItems.map { it.id }.toSet()
        // Example: results with ids 1, 2, 3 and deleted id 2 become ids 1, 3. A new `ArrayList`
        // gives `submitList` a different list instance to compare with the previous one.
        results = ArrayList(
            results.filter { it.id !in newIds }
        )
        adapter.submitList(results)

        // Simple visibility logic
        with(binding!!) {
            // An empty result shows the empty text and hides the list; otherwise the list is
            // shown.
            if (results.isEmpty()) {
                emptyText.visibility = View.VISIBLE
                resultsList.visibility = View.GONE
            } else {
                emptyText.visibility = View.GONE
                resultsList.visibility = View.VISIBLE
            }
        }
    }


}
