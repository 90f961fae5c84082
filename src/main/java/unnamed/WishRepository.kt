/*
 * Caches wishes fetched from a server, grouped by coin type, and sends new wishes, likes and
 * dislikes. wishesByKey holds the wish objects, keysByCoin keeps each coin's order as keys into
 * that map, loadedByCoin blocks a second page load while one is running, hasMoreByCoin marks the
 * last page, and myWishes holds the user's own wishes. WishActions make requests through
 * ZodiacApp.api, change these maps in the response callbacks and post results to the main thread.
 * WishQueries read the same maps, and clear empties them all so paging starts again from zero.
 */
package unnamed

import com.google.gson.Gson
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.model.billing.Wish
import java.util.Date
import org.json.JSONObject
import unnamed.ApiResponses.Response
import unnamed.ApiResponses.ErrorCode

class WishRepository {
    protected val wishesByKey: MutableMap<String, Wish> = LinkedHashMap()
    /**
     * New sends go to the front of a coin's list and loaded pages are appended at the end.
     */
    protected val keysByCoin: MutableMap<CoinType?, MutableList<String>> = LinkedHashMap()
    protected val loadedByCoin: MutableMap<CoinType?, Boolean> = LinkedHashMap()
    protected val hasMoreByCoin: MutableMap<CoinType?, Boolean> = LinkedHashMap()
    protected val myWishes: MutableList<Wish> = mutableListOf()

    val actions: WishActions = WishActions()
    val queries: WishQueries = WishQueries()

    fun clear() {
        wishesByKey.clear()
        keysByCoin.clear()
        loadedByCoin.clear()
        hasMoreByCoin.clear()
        myWishes.clear()
    }

    inner class WishActions {
        /**
         * The server returns only a key, so the local Wish is built from the values sent, the
         * current date and a count of 0. It is put at the front of the coin list and of myWishes,
         * so it shows without a reload. A failure is logged only when the device has internet.
         */
        fun send(
            content: String,
            author: String,
            coin: CoinType,
            success: (Wish) -> Unit,
            failure: () -> Unit
        ) {
            Analytics.logEvent("action_wish_send")
            val avatar = ImageLoader.getAvatarUrl() ?: ""
            val zodiac = UserPrefs.zodiac.name
            val params: Map<String, Any?> = mapOf(
                "coin" to coin.name,
                "author" to author,
                "avatar" to avatar,
                "zodiac" to zodiac,
                "content" to content,
                "firebase_token" to (FcmTopicManager.token ?: ""),
                "device_id" to (ImageLoader.getAdvertisingId() ?: "")
            )
            ZodiacApp.api.post(
                "/wish/new", params
            ) { response: Response ->
                if (response.status == ErrorCode.SUCC) {
                    val o = JSONObject(response.content)
                    if (o.has("key")) {
                        val key = o.getString("key")
                        // This also raises the list size that loadWishes sends as its start.
                        keysByCoin.getOrPut(coin) { mutableListOf() }.add(0, key)
                        val w = Wish(
                            key, Date(),
                            coin, author, avatar, UserPrefs.zodiac,
                            content, 0, ImageLoader.getAdvertisingId()
                        )
                        wishesByKey.put(key, w)
                        myWishes.add(0, w)
                        ZodiacApp.mainThread.post { success.invoke(w) }
                    } else {
                        ZodiacApp.mainThread.post { failure.invoke() }
                    }
                } else {
                    if (AppUtils.hasInternet()) {
                        Analytics.logEvent("error_wish_submit_fail")
                    }
                    ZodiacApp.mainThread.post { failure.invoke() }
                }
            }
        }

        fun hasMore(coin: CoinType): Boolean {
            // A coin that was never loaded counts as having more.
            return hasMoreByCoin.getOrDefault(coin, true)!!
        }

        /**
         * Loads the next page of 20 wishes for the coin, unless a load is
         * already running or no more wishes remain.
         */
        fun loadWishes(
            coin: CoinType,
            success: (Array<Wish>) -> Unit = { _ -> },
            failure: () -> Unit = {}
        ) {
            if (loadedByCoin.containsKey(coin) && loadedByCoin[coin] == true) return
            if (hasMoreByCoin.containsKey(coin) && hasMoreByCoin[coin] == false) return

            loadedByCoin.put(coin, true)
            // The request starts at the number of keys already held; for example, after two full
            // pages it sends start 40 with offset 20.
            val wishes = keysByCoin.getOrPut(coin) { mutableListOf() }
            val params: Map<String, Any?> = mapOf(
                "coin" to coin,
                "start" to wishes.size,
                "offset" to 20
            )
            ZodiacApp.api.get(
                "/wish/list", params
            ) { response: Response ->
                if (response.status == ErrorCode.SUCC) {
                    val ws = Gson().fromJson<Array<Wish>>(
                        response.content,
                        Array<Wish>::class.java
                    )
                    // Only a full page counts as having more: 20 gives true and 13 gives false.
                    hasMoreByCoin.put(coin, ws.size == 20)
                    for (w in ws) {
                        // Keys already held are skipped, but success still receives the whole
                        // page, skipped wishes included.
                        if (!keysByCoin[coin]!!.contains(w.key)) {
                            keysByCoin[coin]!!.add(w.key)
                            wishesByKey.put(w.key, w)
                        } else {
                            AppUtils.noOp("WARNING!!! duplicated wish key!!")
                        }
                    }
                    ZodiacApp.mainThread.post { success.invoke(ws) }
                } else {
                    ZodiacApp.mainThread.post { failure.invoke() }
                }
                // Cleared after either result, so a failed load can be retried.
                loadedByCoin.put(coin, false)
            }
        }

        fun loadMine(
            success: (Array<Wish>) -> Unit = { _ -> },
            failure: () -> Unit = {}
        ) {
            // The cached list is passed straight to success on the calling thread instead of being
            // posted.
            if (myWishes.isNotEmpty()) {
                success.invoke(myWishes.toTypedArray())
                return
            }
            ZodiacApp.api.get(
                "/wish/mine", mapOf("device_id" to (ImageLoader.getAdvertisingId() ?: ""))
            ) { response: Response ->
                if (response.status == ErrorCode.SUCC) {
                    val ws = Gson().fromJson<Array<Wish>>(
                        response.content,
                        Array<Wish>::class.java
                    )
                    for (w in ws) {
                        // contains uses Wish equality to skip wishes already held.
                        if (!myWishes.contains(w)) myWishes.add(w)
                    }
                    ZodiacApp.mainThread.post { success.invoke(ws) }
                } else {
                    ZodiacApp.mainThread.post { failure.invoke() }
                }
            }
        }

        fun setLike(
            w: Wish,
            like: Boolean,
            success: () -> Unit = {},
            failure: () -> Unit = {}
        ) {
            // Only the request is sent; the local Wish is not changed.
            val path = if (like) "/wish/like" else "/wish/dislike"
            ZodiacApp.api.post(path, mapOf("key" to w.key), LikeCallback(success, failure))
        }
    }

    inner class WishQueries {
        fun listByCoin(coin: CoinType?): List<Wish> {
            if (coin == null) return emptyList()
            // Keys with no stored wish are skipped, and a null or unloaded coin gives an empty
            // list.
            val keys = keysByCoin[coin] ?: return emptyList()
            val wishes: MutableList<Wish> = mutableListOf<Wish>()
            for (k in keys) {
                val w = wishesByKey[k]
                if (w != null) wishes.add(w)
            }
            return wishes
        }

        val mine: MutableList<Wish>
            get() = myWishes
    }

    /**
     * Passed as the response callback for like and dislike requests, and posts success or failure
     * to the main thread depending on the response status.
     */
    private class LikeCallback internal constructor(
        private val success: () -> Unit,
        private val failure: () -> Unit
    ) : (Response) -> Unit {
        override fun invoke(response: Response) {
            if (response.status == ErrorCode.SUCC) {
                ZodiacApp.mainThread.post(success)
            } else {
                ZodiacApp.mainThread.post(failure)
            }
        }
    }
}
