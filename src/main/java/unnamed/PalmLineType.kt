package unnamed

/**
 * The three palm lines a scan traces.
 */
enum class PalmLineType {
    /**
     * Each name, lowercased, becomes part of a stored preference key, so renaming a constant
     * leaves old data unread.
     */
    HEART,
    HEAD,
    LIFE
}
