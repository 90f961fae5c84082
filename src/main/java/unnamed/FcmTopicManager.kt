/*
 * Keeps this device's FCM topic subscriptions for horoscope, post and poll in step with flags
 * persisted in Prefs, and stores the FCM token. fetchToken runs on a pool thread: it syncs all
 * topics, then asks FirebaseInstanceId for the token. If the stored token differs from the new
 * one, it clears the horoscope-v3, post and poll flags and syncs again. Each ...SubscribedState
 * property reads its flag from Prefs, and its setter writes Prefs plus a private field. The sync
 * methods decide from these flags and change them only inside Task completion listeners, so a
 * failed call leaves a flag that makes the next sync retry.
 */
package unnamed

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Locale
import java.util.concurrent.Executors

object FcmTopicManager {

    /**
     * Entry names, lowercased with Locale.ROOT, form topic prefixes: HOROSCOPE becomes "horoscope"
     * and, with its suffix, "horoscope-v3".
     */
    enum class SubscriptionTopic {
        HOROSCOPE,
        POST,
        POLL,
        COMMENT_REPLY,
        COMMENT_LIKE,
        FEEDBACK
    }

    private var cachedToken: String? = null

    private var horoscopeV2Subscribed: Boolean = false
    private var horoscopeV3Subscribed: Boolean = false

    private var postV2Subscribed: Boolean = false
    private var postPreviewSubscribed: Boolean = false

    private var pollSubscribed: Boolean = false

    /**
     * Read from Prefs on every access, so it reflects the last setToken call even after a restart;
     * it is null until a token has been stored.
     */
    val token get() = Prefs.getString("fcm_token", null)

    /**
     * The getter reads only Prefs, never horoscopeV2Subscribed, while the setter writes both, so
     * the flag survives restarts; the four properties below follow the same pattern with their own
     * keys.
     */
    private var horoscopeV2SubscribedState: Boolean
        get() = Prefs.getBoolean("fcm_sub_horoscope_v2", false)
        set(value) {
            horoscopeV2Subscribed = value
            Prefs.putBoolean("fcm_sub_horoscope_v2", value)
        }

    private var horoscopeV3SubscribedState: Boolean
        get() = Prefs.getBoolean("fcm_sub_horoscope_v3", false)
        set(value) {
            horoscopeV3Subscribed = value
            Prefs.putBoolean("fcm_sub_horoscope_v3", value)
        }

    private var postV2SubscribedState: Boolean
        get() = Prefs.getBoolean("fcm_sub_post_v2", false)
        set(value) {
            postV2Subscribed = value
            Prefs.putBoolean("fcm_sub_post_v2", value)
        }


    private var postPreviewSubscribedState: Boolean
        get() = Prefs.getBoolean("fcm_sub_post_preview_v1", false)
        set(value) {
            postPreviewSubscribed = value
            Prefs.putBoolean("fcm_sub_post_preview_v1", value)
        }

    private var pollSubscribedState: Boolean
        get() = Prefs.getBoolean("fcm_sub_poll_v1", false)
        set(value) {
            pollSubscribed = value
            Prefs.putBoolean("fcm_sub_poll_v1", value)
        }


    /**
     * Syncs the topic subscriptions and fetches the FCM token on a background thread.
     */
    fun fetchToken() {
        // Runs on a new cached thread pool so the caller is not blocked; the sync calls only start
        // Firebase tasks and return.
        Executors.newCachedThreadPool().execute {
            try {
                // Topics are first synced against the persisted flags before the token is checked;
                // if the token turns out to have changed, they are synced a second time below.
                syncAllTopics()

                val firebaseInstanceId = FirebaseInstanceId.getInstance()
                firebaseInstanceId.instanceId.addOnCompleteListener { task ->
                    if (task.isSuccessful && task.result != null) {
                        val newToken = task.result!!.token
                        // A first token, with nothing stored yet, is only saved, and no
                        // subscription flag is touched.
                        if (token == null) {
                            setToken(newToken)
                        } else if (token != newToken) { // fcm token changed
                            setToken(newToken)
                            // need to re-subscribe when FCM token changed!
                            horoscopeV3SubscribedState = false
                            postV2SubscribedState = false
                            postPreviewSubscribedState = false
                            pollSubscribedState = false
                            syncAllTopics()
                            Analytics.logEvent("system_fcm_token_changed")
                        }
                    } else if (AppUtils.hasInternet()) {
                        Analytics.logEvent("error_fcm_get_token_fail")
                    }
                }
            } catch (e: Exception) {
                // ignored
            }
        }
    }


    /**
     * Order is horoscope, post, poll, but each call only starts asynchronous tasks, so none waits
     * for the results of another.
     */
    private fun syncAllTopics() {
        syncHoroscopeTopics()
        syncPostTopics()
        syncPollTopics()
    }

    /**
     * Writes both the in-memory cache and the "fcm_token" pref; the token property reads only the
     * pref.
     */
    fun setToken(token: String) {
        cachedToken = token
        Prefs.putString("fcm_token", token)
    }

    /**
     * Migrates from "horoscope-v2" to "horoscope-v3". When the v2 flag is set, v3 is subscribed
     * only after the v2 unsubscribe succeeds, and a failed unsubscribe keeps the v2 flag true so
     * the next sync tries again. With v2 clear, v3 is subscribed only while its own flag is false.
     */
    private fun syncHoroscopeTopics() {
        val TPC_HOROSCOPE_V2 = "${SubscriptionTopic.HOROSCOPE.name.lowercase(Locale.ROOT)}-v2"
        val TPC_HOROSCOPE_V3 = "${SubscriptionTopic.HOROSCOPE.name.lowercase(Locale.ROOT)}-v3"

        val firebaseMessaging = FirebaseMessaging.getInstance()

        // Kept as a lambda so it can run either from the v2 unsubscribe listener or directly; a
        // failed subscribe sets the flag false so a later sync retries.
        val subscribeHoroscopeV3 = {
            firebaseMessaging.subscribeToTopic(TPC_HOROSCOPE_V3)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        horoscopeV3SubscribedState = true
                    } else {
                        Analytics.logEvent("error_fcm_sub_topic_fail")
                        horoscopeV3SubscribedState = false
                    }
                }
        }

        if (horoscopeV2SubscribedState) {
            firebaseMessaging.unsubscribeFromTopic(TPC_HOROSCOPE_V2)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        subscribeHoroscopeV3()
                        horoscopeV2SubscribedState = false
                    } else {
                        Analytics.logEvent("error_fcm_unsub_topic_fail")
                        horoscopeV2SubscribedState = true
                    }
                }
        } else if (!horoscopeV3SubscribedState) {
            subscribeHoroscopeV3()
        }
    }

    /**
     * Moves the device between "post-v2" and "post-preview-v1" according to
     * ImageLoader.hasValidToken(): true selects preview-v1, false selects v2. For example, with
     * the v2 flag set and hasValidToken() true, v2 is unsubscribed; on success preview-v1 is
     * subscribed and the v2 flag cleared, while a failed unsubscribe keeps the v2 flag for a
     * retry.
     */
    private fun syncPostTopics() {
        val TPC_POST_V2 = "${SubscriptionTopic.POST.name.lowercase(Locale.ROOT)}-v2"
        val TPC_POST_PREVIEW_V1 =
            "${SubscriptionTopic.POST.name.lowercase(Locale.ROOT)}-preview-v1"

        val firebaseMessaging = FirebaseMessaging.getInstance()

        val subscribePostV2 = {
            firebaseMessaging.subscribeToTopic(TPC_POST_V2)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        postV2SubscribedState = true
                    } else {
                        Analytics.logEvent("error_fcm_sub_topic_fail")
                        postV2SubscribedState = false
                    }
                }
        }

        val subscribePostPreviewV1 = {
            firebaseMessaging.subscribeToTopic(TPC_POST_PREVIEW_V1)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        postPreviewSubscribedState = true
                    } else {
                        Analytics.logEvent("error_fcm_sub_topic_fail")
                        postPreviewSubscribedState = false
                    }
                }
        }

        when {
            // The v2 flag is checked first, so if both flags were set only the v2 branch would run
            // on this sync.
            postV2SubscribedState -> {
                if (ImageLoader.hasValidToken()) {
                    firebaseMessaging.unsubscribeFromTopic(TPC_POST_V2)
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                subscribePostPreviewV1()
                                postV2SubscribedState = false
                            } else {
                                Analytics.logEvent("error_fcm_unsub_topic_fail")
                                postV2SubscribedState = true
                            }
                        }
                } else {
                    // still in v2 mode (not signed in)
                }
            }
            postPreviewSubscribedState -> {
                if (!ImageLoader.hasValidToken()) {
                    firebaseMessaging.unsubscribeFromTopic(TPC_POST_PREVIEW_V1)
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                subscribePostV2()
                                postPreviewSubscribedState = false
                            } else {
                                Analytics.logEvent("error_fcm_unsub_topic_fail")
                                postPreviewSubscribedState = true
                            }
                        }
                } else {
                    // still in preview mode (signed in)
                }
            }
            else -> { // not subscribed any post related yet
                // With neither flag set, one topic is subscribed directly, with no unsubscribe
                // step.
                if (ImageLoader.hasValidToken()) {
                    subscribePostPreviewV1()
                } else {
                    subscribePostV2()
                }
            }
        }
    }

    /**
     * Poll has the single topic "poll-v1"; it is subscribed whenever its flag is false, and once
     * the flag is true this method does nothing.
     */
    private fun syncPollTopics() {
        val TPC_POLL_V1 = "${SubscriptionTopic.POLL.name.lowercase(Locale.ROOT)}-v1"

        val firebaseMessaging = FirebaseMessaging.getInstance()

        if (!pollSubscribedState) {
            firebaseMessaging.subscribeToTopic(TPC_POLL_V1)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        pollSubscribedState = true
                    } else {
                        Analytics.logEvent("error_fcm_sub_topic_fail")
                        pollSubscribedState = false
                    }
                }
        }
    }
}
