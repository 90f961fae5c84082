package unnamed

/**
 * Stored palm-scan state: whether the DIY help was shown, and the last confirmed reading.
 */
object PalmPrefs {
    private const val KEY_DIY_DESC_SHOWN = "palm_diy_desc_shown"
    private const val KEY_PALM_TYPE = "palm_type"
    private const val KEY_PATTERN_PREFIX = "palm_pattern_"

    fun isDiyDescShown(): Boolean = Prefs.getBoolean(KEY_DIY_DESC_SHOWN, false)

    fun setDiyDescShown(shown: Boolean) {
        Prefs.putBoolean(KEY_DIY_DESC_SHOWN, shown)
    }

    /**
     * Stores one pattern per line; a line without a pattern is stored as empty.
     */
    fun savePatterns(patterns: Map<PalmLineType, LinePattern>) {
        for (line in PalmLineType.values()) {
            // For example LIFE is stored under palm_pattern_life, and a missing LIFE entry
            // overwrites any earlier value with empty.
            Prefs.putString(KEY_PATTERN_PREFIX + line.name.lowercase(), patterns[line]?.name ?: "")
        }
    }

    fun savePalmType(type: HandType) {
        // Stored by enum name, so renaming a HandType constant changes what is saved and what
        // older data matches.
        Prefs.putString(KEY_PALM_TYPE, type.name)
    }
}
