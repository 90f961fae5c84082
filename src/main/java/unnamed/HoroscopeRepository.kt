package unnamed

import com.google.gson.Gson
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.model.horoscope.Horoscope
import org.greenrobot.eventbus.EventBus
import java.util.Locale

/**
 * The horoscope of the user's sign (ZodiacApp.api.analytics), kept in memory only. The loader
 * fetches it whole with GET /horoscope?source=<data source> (the client adds zodiac=<sign> to every
 * call once a sign is chosen) and posts HoroscopeLoadedEvent or HoroscopeErrorEvent; the pages take
 * both on the main thread. reset() drops it when the sign changes.
 */
class HoroscopeRepository {

    /**
     * Both are inner classes, so they share generation and can see each other's state.
     */
    val data = HoroscopeData()
    val loader = HoroscopeLoader()

    /** Counts resets, so the answer of a load started before a reset (an older sign) is dropped. */
    @Volatile
    private var generation = 0

    /**
     * The count rises first, so an answer still on its way is dropped when it arrives.
     */
    fun reset() {
        generation++
        data.horoscope = null
        // Cleared so a load for the new sign can start at once, though the old request is still
        // out.
        loader.loading = false
    }

    inner class HoroscopeData {
        @Volatile
        var horoscope: Horoscope? = null
            internal set

        fun isLoaded(): Boolean = horoscope != null

        /** True when the period has a planets text, so its planets card replaces the money card. */
        fun supports(period: HoroscopePeriod): Boolean {
            val h = horoscope ?: return false
            val planets = when (period) {
                HoroscopePeriod.TODAY -> h.today?.planets
                HoroscopePeriod.TOMORROW -> h.tomorrow?.planets
                HoroscopePeriod.WEEK -> h.week?.planets
                HoroscopePeriod.MONTH -> h.month?.planets
                else -> null
            }
            // Blank text counts as no planets text, the same as null.
            return !planets.isNullOrBlank()
        }

        /** True when the period's texts come from the primary data source. */
        fun isPrimarySource(period: HoroscopePeriod): Boolean {
            val h = horoscope ?: return false
            val source = when (period) {
                HoroscopePeriod.TODAY -> h.today?.data_source
                HoroscopePeriod.TOMORROW -> h.tomorrow?.data_source
                HoroscopePeriod.WEEK -> h.week?.data_source
                HoroscopePeriod.MONTH -> h.month?.data_source
                else -> null
            }
            // A null data_source gives false. "primary" in any case matches.
            return DataSource.PRIMARY.name.equals(source, ignoreCase = true)
        }
    }

    inner class HoroscopeLoader {
        @Volatile
        internal var loading = false

        fun isLoading(): Boolean = loading

        /** Starts a load unless one is running; the answer comes as an event. */
        fun load() {
            if (loading) return
            loading = true
            // Taken at the start so the answer can be matched against resets made while waiting.
            val started = generation
            // PRIMARY goes out as "primary". Locale.ROOT keeps the lowercasing the same in every
            // locale.
            val params = mapOf("source" to UserPrefs.dataSource.name.lowercase(Locale.ROOT))
            ZodiacApp.api.get("/horoscope", params) { response ->
                if (started == generation) {
                    var horoscope: Horoscope? = null
                    if (response.status == ApiResponses.ErrorCode.SUCC) {
                        try {
                            horoscope = Gson().fromJson(response.content, Horoscope::class.java)
                        } catch (e: Exception) {
                            // A parse failure is only logged, and then handled like a failed
                            // answer, with an error event.
                            Analytics.logException(e)
                        }
                    }
                    // On failure the earlier horoscope stays in place.
                    if (horoscope != null) data.horoscope = horoscope
                    // Cleared before posting, so a subscriber that handles the error can call
                    // load() again.
                    loading = false
                    if (horoscope != null) {
                        EventBus.getDefault().post(HoroscopeLoadedEvent(horoscope))
                    } else {
                        // Logged only while online, so offline failures are not counted.
                        if (AppUtils.hasInternet()) Analytics.logEvent("error_load_fail_horoscope")
                        EventBus.getDefault().post(HoroscopeErrorEvent())
                    }
                }
            }
        }
    }

    companion object {
        /** The rating (0 to 5) of this type: TODAY reads today's, every other period tomorrow's. */
        @JvmStatic
        fun getRating(horoscope: Horoscope, type: RatingType, period: HoroscopePeriod): Int {
            // Every period other than TODAY reads tomorrow's ratings, including CHARACTERISTIC and
            // YEAR. A missing day gives 0.
            val daily = (if (period == HoroscopePeriod.TODAY) horoscope.today else horoscope.tomorrow)
                ?: return 0
            return when (type) {
                RatingType.SEX -> daily.rating_sex
                RatingType.VIBE -> daily.rating_vibe
                RatingType.HUSTLE -> daily.rating_hustle
                RatingType.SUCCESS -> daily.rating_success
            }
        }
    }
}
