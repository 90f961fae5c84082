package unnamed

/**
 * The hand a palm scan reads: the one the user writes with, or the other one.
 */
enum class HandType {
    DOMINANT,
    PASSIVE;

    fun opposite(): HandType = when (this) {
        DOMINANT -> PASSIVE
        PASSIVE -> DOMINANT
    }

    /**
     * Horizontal scale that turns the hand artwork (drawn for the dominant hand) into this hand.
     */
    fun mirrorScale(): Float = when (this) {
        DOMINANT -> 1f
        // A scale of -1 flips the artwork left to right; applying it twice restores it.
        PASSIVE -> -1f
    }
}
