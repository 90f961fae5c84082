package unnamed

import com.mivelor.zodiac.model.horoscope.Horoscope

/**
 * The font-size menu: SHOW_MENU asks the main screen to open its font panel, CHANGE_SIZE tells the
 * pages that UserPrefs.fontSize changed.
 */
class FontSizeEvent(val action: MenuAction) {
    /**
     * Both actions come as one event class, so every subscriber receives both and has to check
     * action before it reacts.
     */
    enum class MenuAction {
        SHOW_MENU, CHANGE_SIZE
    }
}

/** Asks the horoscope tab to show the page of this period (a HoroscopePeriod name). */
class HoroscopeSelectEvent(val periodName: String)

/** HoroscopeRepository loaded the horoscope of the user's sign. */
class HoroscopeLoadedEvent(val horoscope: Horoscope?)

/** HoroscopeRepository could not load the horoscope. */
class HoroscopeErrorEvent

/** A prediction page has nothing to show, so the prediction screen closes. */
class CloseEvent

/** Asks the pages to stop their running background downloads. */
class StopImagePreloadEvent
