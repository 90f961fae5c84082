/*
 * Reaches the wish fountain the way the app does and drives it. The route goes through a returning
 * user's main screen, the feature tab and the wishing card. The main looper's clock is stepped
 * with Choreographer frames paused, so the lanes' animations move only when advance is called. The
 * tests combine these helpers with the billing client's test hooks, which add SKU details, queue a
 * next purchase or add an owned purchase, and with WishApi's stored wishes. Together they check
 * the intro pages, the purchase screen, the lanes, the wish card and its like button, the
 * purchase-to-edit-to-name-to-post flow, failure handling and draft keeping. Screen changes are
 * read from fountain.screen.
 */
package com.mivelor.zodiac.view.activity.wish

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.WishApi
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.view.activity.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import unnamed.CoinType
import unnamed.ModuleStatus
import unnamed.Prefs
import unnamed.WishBulletView

/** Opens the fountain as the app does and drives it; shared by the wish tests. */
internal object Fountain {

    /** Runs the main looper for ms of clock time, in steps, letting background answers arrive. */
    fun advance(ms: Long) {
        var left = ms
        while (left > 0) {
            // Each step runs at most 50 ms, so advance(120) idles for 50, 50 and then 20 ms. left
            // ends at or below zero, which ends the loop.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 50)))
            left -= 50
            // The short real sleep lets background threads post their answers before the next step
            // runs.
            Thread.sleep(2)
        }
    }

    /** A returning user whose wishing module is downloaded: main screen -> feature tab -> card. */
    fun mainScreen(): MainActivity {
        TestSupport.returningUser()
        Prefs.putBoolean("image_status_wishing", true) // the module's images were downloaded before
        // The main activity is built for a returning user whose wishing images are already marked
        // as downloaded.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the handshake that the main screen's first request starts (the splash's, on a real
        // start) is done, so the fountain's requests are not refused while it runs
        TestSupport.waitUntil { ZodiacApp.api.initialized }
        (main.findViewById<AHBottomNavigation>(R.id.navigation).getChildAt(3) as ViewGroup).performClick()
        return main
    }

    /** Taps the wishing card on the feature tab and starts the activity it opens. */
    fun open(main: MainActivity): WishFountainActivity {
        // The wishing card is the second laid-out row of the module list. The test waits for that
        // row to exist because the list fills asynchronously.
        TestSupport.waitUntil { main.findViewById<RecyclerView>(R.id.fragment_module_list)?.getChildAt(1) != null }
        main.findViewById<RecyclerView>(R.id.fragment_module_list).getChildAt(1)
            .findViewById<View>(R.id.module_card_container).performClick()
        // The card's click starts an activity. nextStartedActivity takes that intent off the
        // shadow, and the test checks it targets the fountain.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(WishFountainActivity::class.java.name, next.component!!.className)
        // Frames come with the clock (advance), so the lanes' endless animations don't run at once.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // visible() attaches and lays out the views, which gives the root a height for
        // shownTitles.
        return Robolectric.buildActivity(WishFountainActivity::class.java, next).setup().visible().get()
    }

    /** A later visit: skips the intro and waits until the lanes are filled and the card is up. */
    fun enter(main: MainActivity = mainScreen()): WishFountainActivity {
        // Setting the skip flag makes the entrance's skip button visible, as it is on a later
        // visit.
        ModuleStatus.INSTANCE.setWishShowSkip(true)
        val fountain = open(main)
        // The intro is given 1200 ms to come up before skip is pressed.
        advance(1200)
        fountain.findViewById<View>(R.id.wish_fountain_entrance_skip_button).performClick()
        // The test steps the clock 100 ms at a time until the screen has left both FOUNTAIN and
        // ENTRANCE, which means a card is up: PURCHASE or WISH_EDIT in these tests. A further 400
        // ms lets the card settle.
        TestSupport.waitUntil { advance(100); fountain.screen != WishFountainActivity.Screen.FOUNTAIN && fountain.screen != WishFountainActivity.Screen.ENTRANCE }
        advance(400)
        return fountain
    }

    fun lane(fountain: WishFountainActivity, id: Int): List<WishBulletView> {
        // A lane's first child is the track that holds the bullets. Every child of the track is
        // cast to WishBulletView.
        val track = fountain.findViewById<ViewGroup>(id).getChildAt(0) as ViewGroup
        return (0 until track.childCount).map { track.getChildAt(it) as WishBulletView }
    }

    /** Newest first, as the server lists them. */
    fun serverWishes(coin: String) = WishApi.stored().filter { it.get("coin").asString == coin }
        .sortedByDescending { it.get("timestamp").asString }

    /** A test's own paid purchase of a coin (token as the store issues them, data/billing/tokens.json). */
    fun purchase(sku: String) = Purchase("GPA.0000-0000-0000-00004", sku, "token-" + sku.replace("wish_coin_", "wishcoin-") + "-1",
        System.currentTimeMillis(), Purchase.PurchaseState.PURCHASED, false)

    fun ownedPurchases(): List<Purchase> {
        // A throwaway client is connected with no-op listeners and queried for in-app purchases.
        // The result reflects the store that resetForTest clears and the test hooks fill.
        val client = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener { _, _ -> }.build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
        return client.queryPurchases(BillingClient.SkuType.INAPP).purchasesList
    }

    fun text(fountain: WishFountainActivity, id: Int) = fountain.findViewById<TextView>(id).text.toString()
}

/**
 * Each test starts from an empty billing store. Fountain.enter then decides which card comes up:
 * PURCHASE when no coin is owned, and WISH_EDIT when an owned or just-bought coin exists.
 */
class WishFountainTest : AppTest() {

    @Before
    fun emptyStore() {
        // Billing state is process-wide and outlives a test. This clears SKU details, queued
        // purchases and owned purchases left by earlier tests.
        BillingClient.resetForTest()
    }

    /**
     * The method sends a down event and then an up event at the same point, 50 ms apart, through
     * dispatchTouchEvent. Touch listeners therefore see a full gesture, whereas performClick
     * reaches only a click listener.
     */
    private fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 300f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100f, 300f, 0))
    }

    /** The intro page titles on screen (faded in, within the screen). */
    private fun shownTitles(fountain: WishFountainActivity): List<String> {
        val pages = fountain.findViewById<ViewGroup>(R.id.wish_fountain_entrance_foreground)
        val height = fountain.findViewById<View>(R.id.wish_fountain_root_view).height
        // A page counts as shown only when it is visible, more than half faded in, and translated
        // to somewhere between the top of the root and its bottom.
        return (0 until pages.childCount).map { pages.getChildAt(it) }
            .filter { it.isShown && it.alpha > 0.5f && it.translationY >= 0 && it.translationY < height }
            .mapNotNull { it.findViewById<TextView>(R.id.wish_entrance_title)?.text?.toString() }
    }

    @Test
    fun introOnFirstVisitThenSkipOnLaterVisits() {
        val main = Fountain.mainScreen()
        val first = Fountain.open(main)
        Fountain.advance(1200)
        val titles = first.resources.getStringArray(R.array.fountain_entrance_titles)
        // On the first visit, after 1200 ms only the second title is on screen and the skip button
        // is hidden.
        assertEquals(listOf(titles[1]), shownTitles(first))
        val skip = first.findViewById<View>(R.id.wish_fountain_entrance_skip_button)
        assertEquals(View.GONE, skip.visibility)
        val root = first.findViewById<View>(R.id.wish_fountain_root_view)
        // A tap on the root moves to the next page, which shows the third title after 1500 ms.
        tap(root)
        Fountain.advance(1500)
        assertEquals(listOf(titles[2]), shownTitles(first))
        // Four more taps, 1200 ms apart, leave the intro for the main layout, and after that no
        // title is shown.
        repeat(4) {
            tap(root)
            Fountain.advance(1200)
        }
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.wish_fountain_main_layout).visibility)
        assertEquals(emptyList<String>(), shownTitles(first))

        // A second open from the same main screen is a later visit, so the skip button is shown
        // and skips straight to the main layout.
        val later = Fountain.open(main)
        Fountain.advance(1200)
        val laterSkip = later.findViewById<View>(R.id.wish_fountain_entrance_skip_button)
        assertEquals(View.VISIBLE, laterSkip.visibility)
        laterSkip.performClick()
        Fountain.advance(1200)
        assertEquals(View.VISIBLE, later.findViewById<View>(R.id.wish_fountain_main_layout).visibility)
    }

    @Test
    fun withoutCoinPurchaseScreenOpens() {
        val fountain = Fountain.enter()
        // With the store empty and no coin, entering lands on the purchase card. The card shows a
        // gold price of "2.99" and a coin count of "0".
        assertEquals(WishFountainActivity.Screen.PURCHASE, fountain.screen)
        assertEquals(View.VISIBLE, fountain.findViewById<View>(R.id.wish_purchase_view).visibility)
        assertEquals("2.99", Fountain.text(fountain, R.id.wish_purchase_gold_price))
        assertEquals("0", Fountain.text(fountain, R.id.wish_coin_count))
    }

    @Test
    fun serverWishesFlyInTheirLanes() {
        val fountain = Fountain.enter()
        // Going back from the card returns to the fountain with its lanes.
        fountain.onBackPressed()
        assertEquals(WishFountainActivity.Screen.FOUNTAIN, fountain.screen)
        // For each coin, the first bullet in its lane must carry the newest stored wish of that
        // coin, because serverWishes sorts newest first. The bullet must also show some text.
        for ((coin, id) in listOf("GOLD" to R.id.wish_queue_gold, "SILVER" to R.id.wish_queue_silver, "COPPER" to R.id.wish_queue_copper)) {
            val bullet = Fountain.lane(fountain, id).first()
            val newest = Fountain.serverWishes(coin).first()
            assertEquals(newest.get("key").asString, bullet.key)
            assertTrue(bullet.findViewById<TextView>(R.id.wish_bullet_content).text.isNotEmpty())
        }
        val bullet = Fountain.lane(fountain, R.id.wish_queue_gold).first()
        // With frames tied to the clock, 2000 ms of advance must move the gold lane's first bullet
        // left, so its translationX shrinks.
        val before = bullet.translationX
        Fountain.advance(2000)
        assertTrue("${bullet.translationX} < $before", bullet.translationX < before)
    }

    @Test
    fun tappedWishShowsCardAndLikeCountsOnce() {
        val fountain = Fountain.enter()
        fountain.onBackPressed()
        val bullet = Fountain.lane(fountain, R.id.wish_queue_silver).first()
        // The wish is read from the server store before tapping, so the like count can be compared
        // afterwards.
        val wish = WishApi.stored(bullet.key)!!
        val likes = wish.get("like").asInt
        bullet.performClick()
        Fountain.advance(500)
        assertEquals(View.VISIBLE, fountain.findViewById<View>(R.id.wish_info_view).visibility)
        assertEquals(wish.get("content").asString, Fountain.text(fountain, R.id.wish_info_content))

        val like = fountain.findViewById<View>(R.id.wish_info_like)
        // The first like sends the POST request. The test waits until the backend has logged it
        // before clicking again.
        like.performClick()
        TestSupport.waitUntil { TestSupport.backend.calls.contains("POST /v1/wish/like") }
        // The second click must send no further request. The server count and the shown count both
        // end at exactly one more than before.
        like.performClick()
        Fountain.advance(500)
        assertEquals(1, TestSupport.backend.calls.count { it == "POST /v1/wish/like" })
        assertEquals(likes + 1, WishApi.stored(bullet.key)!!.get("like").asInt)
        assertEquals((likes + 1).toString(), Fountain.text(fountain, R.id.wish_info_like_text))
    }

    @Test
    fun purchasedCoinWritesNamesAndSendsWish() {
        // The SKU details plus a queued paid purchase make the gold button's purchase succeed.
        // That gives one gold coin and opens the editor.
        BillingClient.addSkuDetailsForTest(SkuDetails("wish_coin_gold", BillingClient.SkuType.INAPP))
        BillingClient.setNextPurchaseForTest(BillingClient.SkuType.INAPP, Fountain.purchase("wish_coin_gold"))
        val fountain = Fountain.enter()
        fountain.findViewById<View>(R.id.wish_purchase_gold_button).performClick()
        TestSupport.waitUntil { Fountain.advance(50); fountain.screen == WishFountainActivity.Screen.WISH_EDIT }
        assertEquals(CoinType.GOLD, ModuleStatus.INSTANCE.getWishCoin())
        assertEquals("1", Fountain.text(fountain, R.id.wish_coin_count))

        fountain.findViewById<EditText>(R.id.wish_edit_input).setText("A garden full of tomatoes")
        // The edit button moves from the wish text to the name step.
        fountain.findViewById<View>(R.id.wish_edit_button).performClick()
        assertEquals(WishFountainActivity.Screen.WISH_NAME, fountain.screen)
        fountain.findViewById<EditText>(R.id.wish_edit_author).setText("Ann")
        // The warning is clicked before posting; ownedPurchaseRestoresCoinAndEditorRefusesBadPosts
        // shows that posting without it is refused.
        fountain.findViewById<View>(R.id.wish_edit_warning).performClick()
        fountain.findViewById<View>(R.id.wish_edit_button).performClick()
        Fountain.advance(1000)
        // After a successful post the coin is cleared. The test waits for that because the post is
        // a background request.
        TestSupport.waitUntil { ModuleStatus.INSTANCE.getWishCoin() == null }

        // Exactly one stored wish has this content, and it carries the gold coin and the author's
        // name.
        val sent = WishApi.stored().single { it.get("content").asString == "A garden full of tomatoes" }
        assertEquals("GOLD", sent.get("coin").asString)
        assertEquals("Ann", sent.get("author").asString)
        assertEquals("0", Fountain.text(fountain, R.id.wish_coin_count))
        Fountain.advance(500)
        // After the post, the gold purchase is no longer in the store's owned list.
        assertTrue(Fountain.ownedPurchases().isEmpty())
        // the new wish flies next in its coin's lane
        TestSupport.waitUntil { Fountain.advance(100); Fountain.lane(fountain, R.id.wish_queue_gold).any { it.key == sent.get("key").asString } }
    }

    @Test
    fun unpaidPurchaseGivesNoCoin() {
        // The SKU is known but no purchase is queued, so the purchase fails. The failure status
        // shows the payment-failure message and no coin is set.
        BillingClient.addSkuDetailsForTest(SkuDetails("wish_coin_silver", BillingClient.SkuType.INAPP))
        val fountain = Fountain.enter()
        fountain.findViewById<View>(R.id.wish_purchase_silver_button).performClick()
        TestSupport.waitUntil { Fountain.advance(50); fountain.findViewById<View>(R.id.wish_status_failure).visibility == View.VISIBLE }
        assertEquals(fountain.getString(R.string.status_payment_failure), Fountain.text(fountain, R.id.wish_status_failure_message))
        assertNull(ModuleStatus.INSTANCE.getWishCoin())
        // Tapping the status mask dismisses the failure and leaves the purchase card showing.
        fountain.findViewById<View>(R.id.wish_status_mask).performClick()
        assertEquals(View.VISIBLE, fountain.findViewById<View>(R.id.wish_purchase_view).visibility)
    }

    @Test
    fun ownedPurchaseRestoresCoinAndEditorRefusesBadPosts() {
        // A purchase already owned at start restores its coin. Entering therefore lands directly
        // in the editor with a copper coin.
        BillingClient.addOwnedPurchaseForTest(BillingClient.SkuType.INAPP, Fountain.purchase("wish_coin_copper"))
        val fountain = Fountain.enter()
        assertEquals(WishFountainActivity.Screen.WISH_EDIT, fountain.screen)
        assertEquals(CoinType.COPPER, ModuleStatus.INSTANCE.getWishCoin())

        val button = fountain.findViewById<View>(R.id.wish_edit_button)
        // Clicking with empty input is refused with the empty-wish toast.
        button.performClick()
        assertEquals(fountain.getString(R.string.toast_empty_wish), ShadowToast.getTextOfLatestToast())
        fountain.findViewById<EditText>(R.id.wish_edit_input).setText("Rain for the garden")
        // The first click with text moves to the name step. The second click, with the warning not
        // clicked, is refused with the statement toast.
        button.performClick()
        button.performClick()
        assertEquals(fountain.getString(R.string.toast_wish_statement), ShadowToast.getTextOfLatestToast())

        fountain.findViewById<View>(R.id.wish_edit_warning).performClick()
        // With the backend stopped the post fails. The screen stays on the name step and a failure
        // toast is shown, while the coin and the cached draft are both kept.
        TestSupport.stopBackend()
        button.performClick()
        Fountain.advance(1000)
        TestSupport.waitUntil { fountain.screen == WishFountainActivity.Screen.WISH_NAME }
        assertEquals(fountain.getString(R.string.toast_failed_post_wish), ShadowToast.getTextOfLatestToast())
        assertEquals(CoinType.COPPER, ModuleStatus.INSTANCE.getWishCoin())
        assertEquals("Rain for the garden", ModuleStatus.INSTANCE.getWishCache())
    }

    @Test
    fun draftSurvivesLeavingTheEditor() {
        BillingClient.addOwnedPurchaseForTest(BillingClient.SkuType.INAPP, Fountain.purchase("wish_coin_silver"))
        val fountain = Fountain.enter()
        // The draft "  A new bike\t" is left by going back. When the card button reopens the
        // editor, the input reads "A new bike ", with the leading spaces dropped, the tab shown as
        // one space, and the cursor placed at the end.
        fountain.findViewById<EditText>(R.id.wish_edit_input).setText("  A new bike\t")
        fountain.onBackPressed()
        Fountain.advance(300)
        assertEquals(WishFountainActivity.Screen.FOUNTAIN, fountain.screen)
        assertEquals(View.GONE, fountain.findViewById<View>(R.id.wish_edit_view).visibility)

        fountain.findViewById<View>(R.id.wish_card_button).performClick()
        assertEquals(WishFountainActivity.Screen.WISH_EDIT, fountain.screen)
        val input = fountain.findViewById<EditText>(R.id.wish_edit_input)
        assertEquals("A new bike ", input.text.toString())
        assertEquals(input.text.length, input.selectionEnd)
    }
}
