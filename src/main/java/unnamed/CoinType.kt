package unnamed

/** The wish coins, from the dearest; a wish is stored under its coin. */
enum class CoinType {
    /**
     * Declared from the dearest, so GOLD has the lowest ordinal.
     */
    GOLD, SILVER, COPPER
}
