package unnamed

/** Length of an unlimited-access purchase. */
enum class AccessPeriod {
    /**
     * Reordering these changes their ordinal() values.
     */
    WEEKLY, MONTHLY, QUARTERLY, YEARLY
}
