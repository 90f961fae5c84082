package unnamed

/** Which of the two horoscope sources the server takes its texts from. */
enum class DataSource {
    /**
     * HoroscopeRepository sends these names in lower case and matches data_source against
     * PRIMARY's name, ignoring case.
     */
    PRIMARY, SECONDARY
}
