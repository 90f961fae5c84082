package unnamed

/** The fields a period's prediction is split into. */
enum class HoroscopeCategory {
    /**
     * PLANETS takes the money card's place when a period has a planets text.
     */
    LOVE, CAREER, WELLNESS, MONEY, PLANETS
}
