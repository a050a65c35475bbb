package app.player2

/** The previous button's [action] and the item [index] it seeks to. */
data class SeekDecision(val action: SeekAction, val index: Int)
