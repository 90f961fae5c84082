package unnamed

/** The twelve signs, in the order of the year from spring. */
enum class Zodiac {
    /**
     * Reordering changes ordinal() values and the order in which values() lists the signs.
     */
    ARIES, TAURUS, GEMINI, CANCER, LEO, VIRGO, LIBRA, SCORPIO, SAGITTARIUS, CAPRICORN, AQUARIUS, PISCES
}
