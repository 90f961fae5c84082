package unnamed

/** The pages of the horoscope tab. */
enum class HoroscopePeriod {
    /**
     * Only TODAY through MONTH have planets and a data source. The other periods give false in
     * supports and isPrimarySource.
     */
    CHARACTERISTIC, TODAY, TOMORROW, WEEK, MONTH, YEAR
}
