package unnamed

import com.google.gson.Gson
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.model.Feedback
import org.greenrobot.eventbus.EventBus

/**
 * This device's feedback thread: what the user sent and the answers to it, oldest first. The
 * device is named by its id (ImageLoader.getAdvertisingId), the key CommentBar checks before
 * sending. State changes, callbacks and events happen on the main thread.
 */
class FeedbackRepository {

    private val feedbacks = mutableListOf<Feedback>()
    private var synced = false
    private var syncing = false

    private fun deviceId(): String = ImageLoader.getAdvertisingId() ?: ""

    /**
     * A new array each call, so callers cannot change the list. The items themselves are shared.
     */
    fun getFeedbacks(): Array<Feedback> = feedbacks.toTypedArray()

    fun isSynced(): Boolean = synced

    fun isSyncing(): Boolean = syncing

    private fun load(done: (Array<Feedback>?) -> Unit) {
        ZodiacApp.api.get("/feedback/list", mapOf("device_id" to deviceId())) { response ->
            val thread = if (response.status == ApiResponses.ErrorCode.SUCC) {
                Gson().fromJson(response.content, Array<Feedback>::class.java)
            } else null
            // Hands the result to the main thread, where the list and flags are changed.
            ZodiacApp.mainThread.post { done(thread) }
        }
    }

    /**
     * Loads the whole thread: posts FeedbackLoadedEvent and LimitHolder with the number of unread
     * answers, or FeedbackErrorEvent when it fails.
     */
    fun sync() {
        // A second call while one runs posts nothing of its own; its caller gets the running
        // load's events.
        if (syncing) return
        syncing = true
        load { thread ->
            syncing = false
            if (thread == null) {
                EventBus.getDefault().post(FeedbackErrorEvent())
            } else {
                // Replaced rather than merged, so the server's thread is the whole local thread.
                feedbacks.clear()
                feedbacks.addAll(thread)
                synced = true
                EventBus.getDefault().post(FeedbackLoadedEvent(thread))
                // Only unread SYSTEM entries count. For example, three answers with one read gives
                // 2.
                EventBus.getDefault().post(LimitHolder(thread.count { it.source == FeedbackSource.SYSTEM && !it.read }))
            }
        }
    }

    /** A push told of an answer: the thread is read again and each new item posted. */
    fun refresh() {
        // Before a first successful sync there is no base to compare with, so this loads
        // everything instead.
        if (!synced) {
            sync()
            return
        }
        load { thread ->
            if (thread != null) {
                // Compared by id, so only entries not held yet are added and posted, in server
                // order. Held entries keep their local read flags. A failed load is ignored.
                for (feedback in thread.filter { f -> feedbacks.none { it.id == f.id } }) {
                    feedbacks.add(feedback)
                    EventBus.getDefault().post(FeedbackEvent(feedback))
                }
            }
        }
    }

    fun markAllRead() {
        // Local flags are set at once without waiting for the server call.
        feedbacks.forEach { it.read = true }
        ZodiacApp.api.post("/feedback/read", mapOf("device_id" to deviceId()))
        EventBus.getDefault().post(BadgeResetEvent())
    }

    /** Sends a text to the thread; success gets the stored item. */
    fun send(content: String, success: (Feedback) -> Unit, failure: () -> Unit) {
        val user = ImageLoader.buildUser()
        val params = mapOf(
                "device_id" to deviceId(),
                "content" to content,
                "name" to user.name,
                "avatar" to (user.avatar ?: ""),
                "gender" to user.gender.name,
                "zodiac" to user.zodiac.name,
                "firebase_token" to (user.firebase_token ?: "")
        )
        ZodiacApp.api.post("/feedback/new", params) { response ->
            val feedback = if (response.status == ApiResponses.ErrorCode.SUCC) {
                Gson().fromJson(response.content, Feedback::class.java)
            } else null
            ZodiacApp.mainThread.post {
                if (feedback == null) {
                    failure()
                } else {
                    // Checked by id, since a refresh may already have added this entry.
                    if (feedbacks.none { it.id == feedback.id }) feedbacks.add(feedback)
                    success(feedback)
                }
            }
        }
    }
}
