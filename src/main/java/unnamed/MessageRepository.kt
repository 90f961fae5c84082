package unnamed

import com.google.gson.Gson
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.model.Message
import org.greenrobot.eventbus.EventBus

/**
 * The message inbox of this device (comment replies and likes), newest first, loaded from the
 * backend 10 at a time. The device is named by its id (ImageLoader.getAdvertisingId), the same id
 * its comments carry. State changes and events happen on the main thread.
 */
class MessageRepository {

    /** One page of the inbox and the device's unread count. */
    private class MessagePage(val unread: Int, val messages: Array<Message>)

    private val messages = mutableListOf<Message>()
    private var hasMore = true
    private var fetching = false

    private fun deviceId(): String = ImageLoader.getAdvertisingId() ?: ""

    /** The inbox needs the device id it is kept under. */
    fun isEnabled(): Boolean = ImageLoader.getAdvertisingId() != null

    fun getAll(): Array<Message> = messages.toTypedArray()

    fun getById(id: Int): Message? = messages.firstOrNull { it.id == id }

    fun hasMore(): Boolean = hasMore

    fun hasCachedMessages(): Boolean = messages.isNotEmpty()

    fun isFetching(): Boolean = fetching

    private fun load(start: Int, done: (MessagePage?) -> Unit) {
        // start is the number of messages held and offset is the page size. With 20 held, the
        // request is start=20, offset=10.
        val params = mapOf("device_id" to deviceId(), "start" to start, "offset" to PAGE_SIZE)
        ZodiacApp.api.get("/message/list", params) { response ->
            val page = if (response.status == ApiResponses.ErrorCode.SUCC) {
                Gson().fromJson(response.content, MessagePage::class.java)
            } else null
            ZodiacApp.mainThread.post { done(page) }
        }
    }

    /**
     * Loads the next page: posts MessageListHolder with it and TimeoutHolder with the unread count,
     * or TimerCache when it fails.
     */
    fun fetch() {
        if (fetching) return
        fetching = true
        // Pages follow on from what is held: 0, 10, 20.
        load(messages.size) { page ->
            fetching = false
            if (page == null) {
                EventBus.getDefault().post(TimerCache())
            } else {
                // Ids already held, for example ones added by refresh, are skipped. The posted
                // event still carries the whole page.
                messages.addAll(page.messages.filter { m -> messages.none { it.id == m.id } })
                // A short page, an empty one included, ends paging. hasMore is never set back to
                // true.
                if (page.messages.size < PAGE_SIZE) hasMore = false
                EventBus.getDefault().post(MessageListHolder(page.messages))
                EventBus.getDefault().post(TimeoutHolder(page.unread))
            }
        }
    }

    /** A push told of a new message: the newest page is read again and each new one posted. */
    fun refresh() {
        // With nothing loaded there is nothing to compare with, so a first fetch runs instead.
        if (messages.isEmpty()) {
            fetch()
            return
        }
        load(0) { page ->
            if (page != null) {
                // The page is newest first. Reversed and each put at index 0, the new ones end on
                // top in page order: [m3, m2] gives [m3, m2, ...].
                for (message in page.messages.filter { m -> messages.none { it.id == m.id } }.reversed()) {
                    messages.add(0, message)
                    EventBus.getDefault().post(SingleMessageHolder(message))
                }
            }
        }
    }

    fun markRead(id: Int) {
        // The request is sent even when the id is not loaded and so no local flag changes.
        getById(id)?.read = true
        ZodiacApp.api.post("/message/read", mapOf("device_id" to deviceId(), "ids" to id.toString()))
    }

    /** Sends the read state of the loaded messages to the backend. */
    fun save() {
        // Gives a list such as "4,7,9". With nothing read, the list is empty.
        val ids = messages.filter { it.read }.joinToString(",") { it.id.toString() }
        ZodiacApp.api.post("/message/read", mapOf("device_id" to deviceId(), "ids" to ids))
    }

    companion object {
        /**
         * Serves both as the request size and as the short-page test that ends paging.
         */
        private const val PAGE_SIZE = 10
    }
}
