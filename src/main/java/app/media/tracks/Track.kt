package app.media.tracks

/** An entry of the player's audio or subtitle track dialogs. */
interface Track
