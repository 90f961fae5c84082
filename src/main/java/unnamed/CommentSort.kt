package unnamed

/** The order comment lists are asked for in. */
enum class CommentSort {
    /**
     * Reordering the constants changes their ordinal values.
     */
    TIME, LIKES
}
