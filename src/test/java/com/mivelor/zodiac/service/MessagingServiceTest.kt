/*
 * Robolectric tests that hand MessagingService pushes shaped like the server's, then look up what
 * the NotificationManager shadow holds under each topic's fixed notification id. Before each test
 * the user is a returning Leo in New York time with no screen in front, and the default zone is
 * put back afterwards. push() stamps the current date and hour, so a push counts as due unless a
 * test overrides those fields.
 */
package com.mivelor.zodiac.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.appcompat.widget.SwitchCompat
import com.google.firebase.messaging.RemoteMessage
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.view.activity.MainActivity
import com.mivelor.zodiac.view.activity.MessageListActivity
import com.mivelor.zodiac.view.activity.SettingsActivity
import com.mivelor.zodiac.view.activity.SplashActivity
import com.mivelor.zodiac.view.activity.article.ArticleActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import unnamed.PersonalFragmentTest
import unnamed.PollVoteStore

/** Notifications draw their texts into bitmaps: that needs real graphics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MessagingServiceTest : AppTest() {

    private val zone = TimeZone.getDefault()

    @Before
    fun westernUserInBackground() {
        // horoscope pushes are shown only in western time zones
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        TestSupport.returningUser()
        // no screen of the app is showing (a screen left open by an earlier test would say so)
        ZodiacApp.isForeground = false
    }

    @After
    fun restoreZone() {
        // The default zone is process-wide; left as New York it would shift the dates and hours
        // that later tests compute.
        TimeZone.setDefault(zone)
    }

    /** A push as the server sends it: for the current date and hour unless told otherwise. */
    private fun push(topic: String, vararg extra: Pair<String, String>) {
        val now = Date()
        // Both fields come from one instant in the default zone. Pattern H gives 0 to 23 without
        // padding, e.g. 9 at nine in the morning.
        val data = mutableMapOf("debug" to "false", "topic" to topic, "title" to "Moon news", "target" to "",
            "date" to SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(now),
            "hour" to SimpleDateFormat("H", Locale.getDefault()).format(now))
        // Extras are added last, so one with the same name replaces a default, as hour and debug
        // do below.
        data.putAll(extra)
        Robolectric.buildService(MessagingService::class.java).create().get().onMessageReceived(RemoteMessage(data))
    }

    private val manager get() = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)

    /**
     * This is null when nothing was posted under that id, which the absence checks rely on.
     */
    private fun notification(id: Int): Notification? = shadowOf(manager).getNotification(id)

    @Test
    fun eachTypeShowsItsNotificationOnItsChannel() {
        // The poll push shows only for a poll the user voted on. Without this vote, poll_12 shows
        // nothing, as the test of unconcerned pushes checks.
        PollVoteStore.setPollVoted(mutableMapOf("poll_12" to 1))
        push("HOROSCOPE", "target" to "TODAY", "leo" to "A bright day for bold plans.")
        push("POST", "target" to "post_3", "content" to "Five habits of a Leo", "image" to "/images/none.png")
        push("POLL", "target" to "poll_12")
        push("COMMENT_REPLY")
        push("COMMENT_LIKE")
        push("FEEDBACK")
        // Each topic has its own fixed id and a channel named notify_channel_ followed by the
        // topic in lower case.
        mapOf(118 to "horoscope", 125 to "post", 135 to "poll", 325 to "comment_reply", 335 to "comment_like",
            340 to "feedback").forEach { (id, channel) ->
            assertEquals("notify_channel_$channel", notification(id)!!.channelId)
        }
        assertNotNull(manager.getNotificationChannel("notify_channel_feedback"))
    }

    @Test
    fun typeSwitchedOffInSettingsShowsNothing() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        // Comment likes are switched off through the real Settings screen, as a user would do it.
        settings.get().findViewById<SwitchCompat>(R.id.setting_comment_like_switch).performClick()
        // The screen is closed before the pushes arrive, so no screen of the app is showing.
        settings.pause().stop().destroy()
        push("COMMENT_LIKE")
        push("COMMENT_REPLY")
        assertNull(notification(335))
        // Only the switched-off type is silenced; replies still notify.
        assertNotNull(notification(325))
    }

    @Test
    fun scheduledPushNeedsTheCurrentHourAndShowsOncePerDay() {
        val hour = SimpleDateFormat("H", Locale.getDefault()).format(Date()).toInt()
        // The hour is one ahead of now, wrapping 23 to 0; a push for that hour is not shown now.
        push("POST", "target" to "post_3", "content" to "Late news", "hour" to ((hour + 1) % 24).toString())
        assertNull(notification(125))

        push("POST", "target" to "post_3", "content" to "Five habits of a Leo")
        assertNotNull(notification(125))
        // This clears the shown post, so a second post on the same day would appear again under
        // 125 if it were posted.
        manager.cancelAll()
        push("POST", "target" to "post_4", "content" to "Another one today")
        assertNull(notification(125))
    }

    @Test
    fun pushesThatDoNotConcernThisUserShowNothing() {
        push("POLL", "target" to "poll_12")  // a poll the user has not voted on
        push("HOROSCOPE", "target" to "TODAY", "aries" to "Not your sign.")
        push("COMMENT_REPLY", "debug" to "true")
        // A push with no date or hour at all also shows nothing.
        Robolectric.buildService(MessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(mapOf("debug" to "false", "topic" to "FEEDBACK")))
        // Only the zone changes. push() now formats date and hour in Taipei time, so they still
        // match the clock.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"))
        push("HOROSCOPE", "target" to "TODAY", "leo" to "Too far east.")
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    @Test
    fun inForegroundCommentPushRefreshesTheInboxInstead() {
        PersonalFragmentTest.device("device-2")
        val main = PersonalFragmentTest.startMain()
        // This waits until the first inbox load is cached before the new message is added on the
        // server.
        TestSupport.waitUntil { ZodiacApp.api.events.hasCachedMessages() }
        assertTrue(ZodiacApp.isForeground)
        // The like is stored on the server for device-2 only; the push itself carries none of it.
        backend.MessageApi.of(TestSupport.backend).add("device-2", com.google.gson.JsonParser.parseString(
            """{"type":"LIKE","from":{"name":"Ana","gender":"FEMALE","zodiac":"LEO"},"like_count":1,
               "origin":{"key":"poll_11_c2","content":"It changes with the season for me.","zodiac":"gemini",
               "timestamp":"2020-03-24T09:00:00Z"},"source_type":"POLL","source_key":"poll_11",
               "source_title":"Full moon mood","source_banner":"/images/polls/poll_11.png",
               "timestamp":"2020-04-02T10:00:00Z"}""").asJsonObject)
        push("COMMENT_LIKE")
        // Six messages means the inbox has been fetched again and now includes the added like.
        TestSupport.waitUntil { ZodiacApp.api.events.getAll().size == 6 }
        // With a screen in front, the push posts no notification.
        assertNull(notification(335))
        val page = PersonalFragmentTest.personalTab(main)
        assertEquals("4", PersonalFragmentTest.text(page, R.id.txt_msg_count))
    }

    @Test
    fun tappingANotificationOpensTheScreenItNames() {
        push("POST", "target" to "post_3", "content" to "Five habits of a Leo")
        push("COMMENT_REPLY")
        val opened = listOf(125, 325).map { id ->
            val tap = shadowOf(notification(id)!!.contentIntent).savedIntent
            // A tap goes first to the splash screen, which hands on to MainActivity, which then
            // starts the screen the push names.
            assertEquals(SplashActivity::class.java.name, tap.component!!.className)
            val splash = Robolectric.buildActivity(SplashActivity::class.java, tap).setup().get()
            var next: Intent? = null
            TestSupport.waitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
            // The screen MainActivity starts is where the tap finally leads; the map keeps one
            // intent per notification.
            shadowOf(main).nextStartedActivity
        }
        assertEquals(ArticleActivity::class.java.name, opened[0].component!!.className)
        // The post's key travels in the post_key extra.
        assertEquals("post_3", opened[0].getStringExtra("post_key"))
        assertEquals(MessageListActivity::class.java.name, opened[1].component!!.className)
    }
}
