package unnamed

/** The reading text size the user picks. */
enum class FontSize {
    /**
     * Listed from the smallest reading size to the largest.
     */
    NORMAL, LARGE, XLARGE
}
