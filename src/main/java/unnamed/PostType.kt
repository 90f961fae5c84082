package unnamed

/** What a comment or message refers to. */
enum class PostType {
    /**
     * Adding a constant breaks every exhaustive when over PostType until it is handled.
     */
    ARTICLE, POLL, COMMENT
}
