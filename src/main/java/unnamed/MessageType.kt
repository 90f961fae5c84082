package unnamed

/** What an inbox message tells of: a reply to the user's comment or a like of it. */
enum class MessageType {
    /**
     * Reordering the constants changes their ordinal values.
     */
    REPLY, LIKE
}
