/*
 * Singleton that maps each user setting to a key in Prefs and reads or writes through on every
 * access, so nothing is cached in memory. Enum settings are stored by name and parsed with
 * valueOf. Set settings are stored as a comma-joined string and split on read. Push view counters
 * default to 1, push toggles default to true, and only commentOrderBy catches an unparsable stored
 * value.
 */
package unnamed

/**
 * User preferences.
 * Stores user-specific states like selected zodiac sign, group, favorites, and article views.
 */
object UserPrefs {

    // User group
    var group: Int
        get() = Prefs.getInt("user_group", 0)
        set(value) = Prefs.putInt("user_group", value)

    // Selected zodiac sign
    var zodiac: Zodiac
        get() = Zodiac.valueOf(Prefs.getString("user_zodiac", Zodiac.VIRGO.name))
        set(value) = Prefs.putString("user_zodiac", value.name)

    /**
     * Lowercased name of the zodiac setting; VIRGO gives "virgo".
     */
    val keyOfZodiac: String
        get() = zodiac.name.lowercase()

    // Data source preference
    private val defaultDataSource: DataSource =
        if (AppUtils.isWesternTimeZone()) DataSource.PRIMARY else DataSource.SECONDARY

    /**
     * The default is computed once when the object is initialised: PRIMARY in a western time zone,
     * otherwise SECONDARY. It applies only while no value is stored.
     */
    var dataSource: DataSource
        get() = DataSource.valueOf(
            Prefs.getString("user_data_source", defaultDataSource.name)
        )
        set(value) = Prefs.putString("user_data_source", value.name)

    /**
     * Splitting "a,,b" gives {a, b}; keys that contain a comma would be split apart on read.
     */
    var liked: Set<String>?
        get() {
            // Empty entries are dropped, so an empty stored string gives an empty set.
            val strList = Prefs.getString("user_liked_keys", "")
            return strList.split(",").filter { it.isNotEmpty() }.toMutableSet()
        }
        set(value) = Prefs.putString("user_liked_keys", value?.joinToString(","))

    /**
     * The getter always rereads Prefs and only writes the backing field. An unparsable stored name
     * yields LIKES without rewriting what is stored.
     */
    var commentOrderBy: CommentSort = CommentSort.LIKES
        get() = try {
            CommentSort.valueOf(
                Prefs.getString("user_comment_sort", CommentSort.LIKES.name)
            )
        } catch (e: Exception) {
            field = CommentSort.LIKES
            CommentSort.LIKES
        }
        set(value) {
            field = value
            Prefs.putString("user_comment_sort", value.name)
        }

    var articleViewCount: Int
        get() = Prefs.getInt("user_post_read_count", 0)
        set(value) = Prefs.putInt("user_post_read_count", value)

    /**
     * Empty entries are kept here, so an empty stored string reads as a set holding "". Adding "X"
     * to it and saving stores ",X".
     */
    var articleViewDays: MutableSet<String>?
        get() {
            val strList = Prefs.getString("user_post_read_days", "")
            return strList.split(",").toMutableSet()
        }
        set(value) = Prefs.putString("user_post_read_days", value?.joinToString(","))

    /**
     * An empty string means nothing is stored.
     */
    var lastRecommendedPost: String
        get() = Prefs.getString("user_last_load_post", "")
        set(value) = Prefs.putString("user_last_load_post", value)

    var lastRecommendedPoll: String
        get() = Prefs.getString("user_last_load_poll", "")
        set(value) = Prefs.putString("user_last_load_poll", value)

    /**
     * Split the same way as articleViewDays, keeping empty entries.
     */
    var recommendPosts: Set<String>?
        get() {
            val strList = Prefs.getString("user_last_load_posts", "")
            return strList.split(",").toMutableSet()
        }
        set(value) = Prefs.putString("user_last_load_posts", value?.joinToString(","))

    /**
     * Stored by name; NORMAL when unset.
     */
    var fontSize: FontSize
        get() = FontSize.valueOf(Prefs.getString("user_font_size", FontSize.NORMAL.name))
        set(value) = Prefs.putString("user_font_size", value.name)

    // Push notification view counts
    var pushShowCountHoroscope: Int
        get() = Prefs.getInt("user_push_horoscope_view_count", 1)
        set(value) = Prefs.putInt("user_push_horoscope_view_count", value)

    /**
     * Like the horoscope counter above, it starts at 1 when nothing is stored.
     */
    var pushShowCountArticle: Int
        get() = Prefs.getInt("user_push_article_view_count", 1)
        set(value) = Prefs.putInt("user_push_article_view_count", value)

    var pushShowCountPoll: Int
        get() = Prefs.getInt("user_push_poll_view_count", 1)
        set(value) = Prefs.putInt("user_push_poll_view_count", value)

    var pushShowCountReply: Int
        get() = Prefs.getInt("user_push_comment_reply_view_count", 1)
        set(value) = Prefs.putInt("user_push_comment_reply_view_count", value)

    var pushShowCountLike: Int
        get() = Prefs.getInt("user_push_comment_like_view_count", 1)
        set(value) = Prefs.putInt("user_push_comment_like_view_count", value)

    var pushShowCountFeedback: Int
        get() = Prefs.getInt("user_push_feedback_view_count", 1)
        set(value) = Prefs.putInt("user_push_feedback_view_count", value)

    // Push notification enabled states
    var pushHoroscopeEnabled: Boolean
        get() = Prefs.getBoolean("user_horoscope_push_enabled", true)
        set(value) = Prefs.putBoolean("user_horoscope_push_enabled", value)

    var pushArticleEnabled: Boolean
        get() = Prefs.getBoolean("user_article_push_enabled", true)
        set(value) = Prefs.putBoolean("user_article_push_enabled", value)

    var pushPollEnabled: Boolean
        get() = Prefs.getBoolean("user_poll_push_enabled", true)
        set(value) = Prefs.putBoolean("user_poll_push_enabled", value)

    var pushReplyEnabled: Boolean
        get() = Prefs.getBoolean("user_comment_reply_push_enabled", true)
        set(value) = Prefs.putBoolean("user_comment_reply_push_enabled", value)

    var pushLikeEnabled: Boolean
        get() = Prefs.getBoolean("user_comment_like_push_enabled", true)
        set(value) = Prefs.putBoolean("user_comment_like_push_enabled", value)

    var pushFeedbackEnabled: Boolean
        get() = Prefs.getBoolean("user_feedback_push_enabled", true)
        set(value) = Prefs.putBoolean("user_feedback_push_enabled", value)

    // LTV test user flag
    var ltvTestUser: Boolean
        get() = Prefs.getBoolean("user_is_ltv_test_user", false)
        set(value) = Prefs.putBoolean("user_is_ltv_test_user", value)
}
