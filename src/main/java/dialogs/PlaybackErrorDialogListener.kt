package dialogs

/** Marks the screen whose playback PlaybackErrorDialog's buttons continue or close. */
interface PlaybackErrorDialogListener
