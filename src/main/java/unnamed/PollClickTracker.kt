/*
 * Function object that, given a poll key, logs three fixed click events, plus a fourth only when
 * the DateGate check passes.
 */
package unnamed

object PollClickTracker : (String) -> Unit {
    override operator fun invoke(key: String) {
        trackPollClick(key)
    }

    fun trackPollClick(key: String) {
        Analytics.logEvent("action_poll_click")
        Analytics.logEvent("action_content_click")
        Analytics.logEvent("action_poll_click_from_list")
        if (DateGate.isSeptember2019ReachedSecond()) {
            Analytics.logEvent("action_tab_use_poll")
        }
    }
}
