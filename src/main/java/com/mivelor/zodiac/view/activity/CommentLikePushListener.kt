/*
 * Handles the comment-like push switch: each toggle writes the new state to
 * UserPrefs.pushLikeEnabled, then logs action_push_comment_like_turn_on or
 * action_push_comment_like_turn_off.
 */
package com.mivelor.zodiac.view.activity

import android.widget.CompoundButton
import unnamed.Analytics
import unnamed.UserPrefs

internal object CommentLikePushListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        UserPrefs.pushLikeEnabled = isChecked
        Analytics.logEvent(if (isChecked) "action_push_comment_${"like"}_turn_on" else "action_push_comment_${"like"}_turn_off")
    }
}
