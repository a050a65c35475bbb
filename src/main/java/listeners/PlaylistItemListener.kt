package listeners

/** Told which entry of the now-playing list was tapped. */
interface PlaylistItemListener {
    fun onPlaylistItemClicked(position: Int)
}
