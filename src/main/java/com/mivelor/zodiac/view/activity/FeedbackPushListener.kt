/*
 * Stores the feedback push switch state in UserPrefs.pushFeedbackEnabled and logs
 * action_push_feedback_turn_on or action_push_feedback_turn_off on each toggle.
 */
package com.mivelor.zodiac.view.activity

import android.widget.CompoundButton
import unnamed.Analytics
import unnamed.UserPrefs

internal object FeedbackPushListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        UserPrefs.pushFeedbackEnabled = isChecked
        Analytics.logEvent(if (isChecked) "action_push_${"feedback"}_turn_on" else "action_push_${"feedback"}_turn_off")
    }
}
