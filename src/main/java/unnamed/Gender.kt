package unnamed

/** The user's gender as the profile stores it. */
enum class Gender {
    /**
     * Reordering the constants changes their ordinal values.
     */
    UNKNOWN, MALE, FEMALE, CUSTOM
}
