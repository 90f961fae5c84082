package unnamed

/** Who wrote a feedback entry: the user or the support team. */
enum class FeedbackSource {
    /**
     * Only SYSTEM entries count toward the unread answers; the view holder shows USER entries in
     * the user box.
     */
    USER, SYSTEM
}
