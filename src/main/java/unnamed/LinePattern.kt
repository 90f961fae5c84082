package unnamed

/**
 * The reading found for one palm line; each constant's lower-case name is the name of its text
 * resource.
 */
enum class LinePattern {
    /**
     * Renaming a constant breaks its text lookup, since the resource name comes from it.
     */
    HEART_STRAIGHT_SHORT,
    HEART_BEGIN_IN_MIDDLE,
    HEART_BEGIN_MIDDLE_FINGER,
    HEART_LONG_CURVY,
    HEART_BEGIN_INDEX_FINGER,
    HEAD_SEPARATED_FROM_LIFE,
    HEAD_STRAIGHT_SHORT,
    HEAD_CURVY_SLOPING,
    HEAD_DEEP_LONG,
    HEAD_STRAIGHT_LONG,
    LIFE_RUNS_CLOSE_TO_THUMB,
    LIFE_LONG_DEEP,
    LIFE_LONG_CURVY,
    LIFE_LONG_STRAIGHT
}
