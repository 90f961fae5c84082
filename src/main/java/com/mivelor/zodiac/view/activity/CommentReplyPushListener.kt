/*
 * Handles the comment-reply push switch: each toggle writes the new state to
 * UserPrefs.pushReplyEnabled, then logs action_push_comment_reply_turn_on or
 * action_push_comment_reply_turn_off.
 */
package com.mivelor.zodiac.view.activity

import android.widget.CompoundButton
import unnamed.Analytics
import unnamed.UserPrefs

internal object CommentReplyPushListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        UserPrefs.pushReplyEnabled = isChecked
        Analytics.logEvent(if (isChecked) "action_push_comment_${"reply"}_turn_on" else "action_push_comment_${"reply"}_turn_off")
    }
}
