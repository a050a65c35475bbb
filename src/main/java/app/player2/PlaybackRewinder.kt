package app.player2

import G1.e0_2

object PlaybackRewinder {

    /**
     * Restarts the current item once it has played for at least 10 seconds. Before that,
     * seeks to the start of the previous item when there is one, otherwise restarts the
     * current item. A player that reports an error is prepared again after the seek.
     */
    @JvmStatic
    fun rewindOrRestart(player: e0_2): SeekResult {
        val currentPosition = player.currentPosition
        val currentIndex = player.n0()
        val hasPreviousWindow = player.I()
        val previousIndex = player.u()

        // A position of 10_000 or more restarts the current item at 0. With 4_000 and a previous
        // item, playback moves to previousIndex instead.
        val target = if (currentPosition >= 10_000) {
            SeekDecision(
                SeekAction.RESTART_CURRENT,
                currentIndex
            )
        } else if (hasPreviousWindow) {
            SeekDecision(
                SeekAction.PREVIOUS_ITEM,
                previousIndex
            )
        } else {
            SeekDecision(
                SeekAction.RESTART_CURRENT,
                currentIndex
            )
        }

        // The error is read before the seek, so prepare runs only for a player that was failing
        // beforehand.
        val hasPlaybackError = player.V() != null

        player.m(target.index, 0L)

        if (hasPlaybackError) {
            player.prepare()
        }

        // The result reflects the decision made above, not whether the seek succeeded.
        return if (target.action == SeekAction.PREVIOUS_ITEM) {
            SeekResult.MOVED
        } else {
            SeekResult.RESTARTED
        }
    }
}
