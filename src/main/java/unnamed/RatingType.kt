package unnamed

/** The four daily ratings (rating_sex, rating_vibe, rating_hustle, rating_success), 0 to 5 each. */
enum class RatingType {
    /**
     * Lowercased names build resource ids such as daily_rating_sex, so renaming breaks lookups.
     */
    SEX, VIBE, HUSTLE, SUCCESS
}
