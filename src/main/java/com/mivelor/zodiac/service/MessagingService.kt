/*
 * Handles Firebase Cloud Messaging data messages and turns accepted ones into local notifications
 * plus analytics events. Each message goes from onMessageReceived through isValidMessage to
 * processData, which runs a filter chain (debug flag, zodiac target, foreground state, user
 * preferences, time zone, hour and date match, once-per-day de-duplication) before dispatchType
 * hands it to a handle method that calls NotificationHelper. The per-type sets of already-notified
 * dates in NotificationDates are read, extended and written back here, so each of the three timed
 * types notifies at most once per date string.
 */
package com.mivelor.zodiac.service

import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.mivelor.zodiac.ZodiacApp
import unnamed.AppUtils
import unnamed.DateGate
import unnamed.Analytics
import unnamed.HoroscopePeriod
import unnamed.ImageLoader
import unnamed.NotificationDates
import unnamed.NotificationHelper
import unnamed.FcmTopicManager.SubscriptionTopic
import unnamed.PollVoteStore
import unnamed.UserPrefs

class MessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        if (isValidMessage(message)) {
            processData(message.data)
        } else {
            Analytics.logEvent("error_push_invalid_message")
        }
    }

    /**
     * Requires the keys debug, topic, title, date, hour and target, and a topic that matches a
     * SubscriptionTopic name after uppercasing, so "post" is accepted as POST; the valueOf call in
     * processData depends on this check having passed.
     */
    private fun isValidMessage(message: RemoteMessage): Boolean {
        return if (message.data.isNotEmpty() && message.data.containsKey("debug") && message.data.containsKey("topic") && message.data.containsKey("title") && message.data.containsKey(
                "date"
            ) && message.data.containsKey("hour") && message.data.containsKey("target")
        ) {
            SubscriptionTopic.values().map { it.name }.contains(message.data.get("topic")!!.uppercase())
        } else {
            false
        }
    }

    private fun processData(data: Map<String, String>) {
        val isDebug = data["debug"]!!
        val type = SubscriptionTopic.valueOf(data["topic"]!!.uppercase())

        // Only the exact string "false" goes on; "true" or any other value drops the message
        // without logging an event.
        if (isDebug == "false") {
            if (!isSuppressed()) {
                // A POST carrying a zodiac key is kept only when its lowercased value is "all" or
                // equals the user's stored zodiac key; without that key the post goes to everyone.
                if (type == SubscriptionTopic.POST && data.containsKey("zodiac")) {
                    val zodiac = data["zodiac"]!!.lowercase()
                    if (zodiac != "all" && zodiac != UserPrefs.keyOfZodiac) {
                        return
                    }
                }

                // While the app is in the foreground no notification is shown for any type;
                // comment and feedback pushes only refresh the matching data, and every message
                // stops here.
                if (ZodiacApp.isForeground) {
                    when (type) {
                        SubscriptionTopic.COMMENT_REPLY, SubscriptionTopic.COMMENT_LIKE -> {
                            ZodiacApp.api.events.refresh()
                        }

                        SubscriptionTopic.FEEDBACK -> {
                            ZodiacApp.api.timers.refresh()
                        }

                        else -> {
                            //Do nothing
                        }
                    }
                    return
                }

                if (!isTypeEnabled(type)) {
                    return
                }

                // Horoscope pushes are dropped unless AppUtils reports a western time zone.
                if (type == SubscriptionTopic.HOROSCOPE && !AppUtils.isWesternTimeZone()) {
                    return
                }

                // Only HOROSCOPE, POST and POLL are time-gated; comment and feedback pushes skip
                // straight to dispatch.
                if (type != SubscriptionTopic.COMMENT_REPLY && type != SubscriptionTopic.COMMENT_LIKE && type != SubscriptionTopic.FEEDBACK) {
                    val date = data["date"]
                    // The hour is parsed as an integer, so "09" becomes 9; a non-numeric hour logs
                    // error_push_invalid_timing and drops the message.
                    val hour = data["hour"]?.toIntOrNull()
                    if (date == null || hour == null) {
                        Analytics.logEvent("error_push_invalid_timing")
                        return
                    }

                    val currentHour = AppUtils.currentHour()
                    // The message must arrive in the same local hour it names; for example hour 9
                    // passes only when AppUtils.currentHour returns 9.
                    if (hour != currentHour) {
                        return
                    }

                    // The date must equal the current date formatted as yyyy/MM/dd, string for
                    // string.
                    val currentDate = AppUtils.formatCurrentDate("yyyy/MM/dd")
                    if (date != currentDate) {
                        return
                    }

                    // The else branch is never reached under the outer type check; the !! throws
                    // if a NotificationDates getter returns null.
                    val notifiedDates = when (type) {
                        SubscriptionTopic.POST -> NotificationDates.getArticleDates()
                        SubscriptionTopic.HOROSCOPE -> NotificationDates.getHoroscopeDates()
                        SubscriptionTopic.POLL -> NotificationDates.getPollDates()
                        else -> mutableSetOf()
                    }!!

                    // A date already in the set means this type was already notified that day, so
                    // the message is dropped before anything is stored.
                    if (date in notifiedDates) {
                        return
                    } else {
                        notifiedDates.add(date)
                    }

                    // Writing the extended set back happens before the notification is shown, so a
                    // second push for the same date is dropped even if showing this one fails.
                    when (type) {
                        SubscriptionTopic.POST -> NotificationDates.setArticleDates(notifiedDates)
                        SubscriptionTopic.HOROSCOPE -> NotificationDates.setHoroscopeDates(notifiedDates)
                        SubscriptionTopic.POLL -> NotificationDates.setPollDates(notifiedDates)
                        else -> {
                            //Do nothing
                        }
                    }
                }
            }
            dispatchType(type, data)
        }
    }

    /**
     * Exhaustive over SubscriptionTopic, so adding a topic constant requires a matching preference
     * here.
     */
    private fun isTypeEnabled(type: SubscriptionTopic): Boolean {
        return when (type) {
            SubscriptionTopic.HOROSCOPE -> UserPrefs.pushHoroscopeEnabled
            SubscriptionTopic.POST -> UserPrefs.pushArticleEnabled
            SubscriptionTopic.POLL -> UserPrefs.pushPollEnabled
            SubscriptionTopic.COMMENT_REPLY -> UserPrefs.pushReplyEnabled
            SubscriptionTopic.COMMENT_LIKE -> UserPrefs.pushLikeEnabled
            SubscriptionTopic.FEEDBACK -> UserPrefs.pushFeedbackEnabled
        }
    }

    private fun dispatchType(type: SubscriptionTopic, data: Map<String, String>) {
        when (type) {
            SubscriptionTopic.HOROSCOPE -> {
                handleHoroscope(data)
                Analytics.logEvent("action_push_horoscope_received")
                // The style-specific event is logged only for the TODAY period and only once
                // DateGate reports its date has been reached.
                if (DateGate.isJuly2019Reached() && data.containsKey("target") && data["target"] == HoroscopePeriod.TODAY.name.uppercase()) {
                    val style = NotificationHelper.getStyle().name
                    Analytics.logEvent("action_push_horoscope_received_$style")
                }
            }

            SubscriptionTopic.POST -> {
                handlePost(data)
                if (ImageLoader.hasValidToken()) {
                    try {
                        // The analytics key is the target's prefix before the first underscore, so
                        // "abc_12" gives "abc"; a missing target gives "unknown".
                        val key = (data["target"] ?: "unknown").split('_').first()
                        val bundle = Bundle().apply {
                            putString("key", key)
                        }
                        Analytics.logEvent("action_push_preview_received", bundle)
                    } catch (e: Exception) {
                        Analytics.logException(e)
                        Analytics.logEvent("action_push_preview_received")
                    }
                } else {
                    Analytics.logEvent("action_push_post_received")
                }
            }

            SubscriptionTopic.POLL -> {
                val votedPolls = PollVoteStore.getPollVoted()
                // A poll notification is shown only when the target id is already a key in the
                // stored poll votes; otherwise nothing is shown or logged.
                if (votedPolls.containsKey(data["target"])) {
                    handlePoll(data)
                    Analytics.logEvent("action_push_poll_received")
                }
            }

            SubscriptionTopic.COMMENT_REPLY -> {
                handleCommentReply()
                Analytics.logEvent("action_push_comment_reply_received")
            }

            SubscriptionTopic.COMMENT_LIKE -> {
                handleCommentLike()
                Analytics.logEvent("action_push_comment_like_received")
            }

            SubscriptionTopic.FEEDBACK -> {
                handleFeedback()
                Analytics.logEvent("action_push_feedback_received")
            }

            else -> {
                //Do nothing
            }
        }
    }

    private fun handleHoroscope(data: Map<String, String>) {
        val zodiac = UserPrefs.keyOfZodiac
        // The message carries one entry per zodiac key; only the user's own entry becomes the
        // notification text.
        if (data.containsKey(zodiac)) {
            // Falls back to the uppercased TODAY period name when target is absent.
            val period = data["target"] ?: HoroscopePeriod.TODAY.name.uppercase()
            NotificationHelper.showHoroscopeNotification(period, data[zodiac])
        } else {
            Analytics.logEvent("error_push_horoscope_not_found")
        }
    }

    private fun handlePost(data: Map<String, String>) {
        val gallery = data["gallery"]?.lowercase() == "true"
        // With a valid image token, odd and even sessions take preview_title_1 or preview_title_2
        // respectively, each falling back to content when the title is null or empty.
        val content = if (ImageLoader.hasValidToken()) {
            if (ImageLoader.isOddSession()) {
                data["preview_title_1"].let { if (!it.isNullOrEmpty()) data["preview_title_1"] else data["content"] }
            } else {
                data["preview_title_2"].let { if (!it.isNullOrEmpty()) data["preview_title_2"] else data["content"] }
            }
        } else {
            data["content"]
        }
        NotificationHelper.showPostNotification(
            data["target"], data["title"], content, data["image"], gallery
        )
    }

    private fun handlePoll(data: Map<String, String>) {
        NotificationHelper.showPollNotification(data["target"], data["image"])
    }

    private fun handleCommentReply() {
        NotificationHelper.showCommentReplyNotification()
    }

    private fun handleCommentLike() {
        NotificationHelper.showCommentLikeNotification()
    }

    private fun handleFeedback() {
        NotificationHelper.showFeedbackNotification()
    }

    /**
     * Returns false in every case, so processData always runs its filter chain before dispatch.
     */
    private fun isSuppressed(): Boolean {
        return false
    }
}
