/*
 * Base activity for screens that show one Post. It reads the launching intent's "post_key" and
 * "enter_from" extras and gets the post from the settings cache, from ArticleStore, or by an async
 * load. Each successful path sets post and ends in onPostReady, which records the view, reveals
 * the share button and decides from a running counter whether the ARTICLE ad module is enabled.
 * finishActivity later reads that module flag to choose between a fullscreen ad and a plain
 * finish. Subclasses supply the comment overlay, the loading UI and the handling for a key that
 * loadPost passes back.
 */
package unnamed

import com.mivelor.zodiac.R
import android.view.View
import android.widget.Toast
import com.mivelor.zodiac.model.article.Post
import com.mivelor.zodiac.view.activity.FullscreenAdActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base activity for article display.
 * Handles post loading from various sources (push, link, cache, storage).
 */
abstract class PostActivity : FinishableActivity() {

    /**
     * Null until a post is resolved; only this class and subclasses can set it, and sharePost and
     * the poll event handler both read it.
     */
    var post: Post? = null
        protected set

    /**
     * Makes the native-share analytics event fire at most once per activity instance, while every
     * tap still opens the chooser.
     */
    private var shareLogged = false

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy; without this the @Subscribe handler below never
        // receives PollDeletedEvent.
        EventBus.getDefault().register(this)
    }

    override fun onPostCreate(savedInstanceState: android.os.Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Set up exit button
        val exitButton = findViewById<View>(R.id.header_left_button)
        exitButton.show()
        exitButton.setOnClickListener { finishActivity() }

        // Set up share button (header right button)
        val shareButton = findViewById<View>(R.id.header_right_button)
        // Invisible rather than gone, so it keeps its space; onPostReady shows it, which means
        // this button cannot reach sharePost before post is set.
        shareButton.invisible()
        shareButton.setOnClickListener {
            // An open comment composer is closed before the share chooser covers the screen.
            getOverlayController()?.let { controller ->
                if (controller.isEditing()) {
                    controller.closeComposer()
                }
            }
            sharePost()
        }

        // Handle intent
        val intent = intent
        // Runs after the header buttons are wired, because onPostReady looks up and shows the
        // share button.
        isFromPush(intent)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen drops any comment being composed.
        getOverlayController()?.let { controller ->
            if (controller.isEditing()) {
                controller.closeComposer()
            }
        }
    }

    override fun onNewIntent(intent: android.content.Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        isFromPush(intent)
    }

    /**
     * The branches are tested top-down, so a PUSH or LINK intent takes its analytics and load path
     * even when the post is cached. A plain key is then looked up in the settings cache, then in
     * ArticleStore. Anything else shows a toast and finishes. A missing key becomes "" for
     * lookups.
     */
    private fun isFromPush(intent: android.content.Intent) {
        val postKey = intent.getStringExtra("post_key") ?: ""

        when {
            isPushIntent(intent) -> {
                Analytics.logEvent("action_push_post_enter")
                val cachedPost = appState.settings.getPost(postKey)
                // A cached post is shown at once; otherwise the loading state is shown and
                // loadPost fetches it asynchronously.
                if (cachedPost == null) {
                    showLoadingState()
                    loadPost(postKey)
                } else {
                    post = cachedPost
                    onPostReady(cachedPost)
                }
                Analytics.logEvent("action_post_click")
                Analytics.logEvent("action_content_click")
                Analytics.logEvent("action_post_click_from_PUSH")
                // Marks the key as viewed right away, even while an async load is still pending.
                appState.settings.viewPost(postKey)
            }

            isLinkIntent(intent) -> {
                Analytics.logEvent("action_link_post_enter")
                val cachedPost = appState.settings.getPost(postKey)
                if (cachedPost == null) {
                    showLoadingState()
                    loadPost(postKey)
                } else {
                    post = cachedPost
                    onPostReady(cachedPost)
                }
                Analytics.logEvent("action_post_click")
                Analytics.logEvent("action_content_click")
                Analytics.logEvent("action_post_click_from_LINK")
                appState.settings.viewPost(postKey)
            }

            isCachedPostIntent(intent) -> {
                // Post is in cache
                val cachedPost = appState.settings.getPost(postKey)!!
                post = cachedPost
                onPostReady(cachedPost)
            }

            isStoredPostIntent(intent) -> {
                // Post is in storage
                post = ArticleStore.loadPost(postKey)!!
                onPostReady(post!!)
            }

            else -> {
                Toast.makeText(mContext, getString(R.string.toast_post_not_found), Toast.LENGTH_LONG).show()
                Analytics.logEvent("error_post_not_found")
                finish()
            }
        }
    }

    private fun isPushIntent(intent: android.content.Intent?): Boolean {
        // uppercase() lets "push" or "Push" match, and the key extra must also be present.
        return intent?.getStringExtra("enter_from")?.uppercase() == "PUSH" &&
                intent?.getStringExtra("post_key") != null
    }

    private fun isLinkIntent(intent: android.content.Intent?): Boolean {
        return intent?.getStringExtra("enter_from")?.uppercase() == "LINK" &&
                intent?.getStringExtra("post_key") != null
    }

    private fun isCachedPostIntent(intent: android.content.Intent?): Boolean {
        return intent?.getStringExtra("post_key") != null &&
                appState.settings.getPost(intent.getStringExtra("post_key") ?: "") != null
    }

    private fun isStoredPostIntent(intent: android.content.Intent?): Boolean {
        return intent?.getStringExtra("post_key") != null &&
                ArticleStore.loadPost(intent.getStringExtra("post_key") ?: "") != null
    }

    /**
     * The success lambda stores the post and calls onPostReady; the trailing lambda hands the key
     * to the subclass's onPostKeyLoaded.
     */
    fun loadPost(key: String) {
        appState.settings.loadEntity(key, { p ->
            post = p
            onPostReady(p)
        }) { onPostKeyLoaded(key) }
    }

    /**
     * Overrides should call super: this saves the article, records the view, shows the share
     * button and sets the ad module state.
     */
    protected open fun onPostReady(post: Post) {
        // Record view
        ArticleStore.saveArticle(post)
        ArticleStore.recordView(post.key)

        ShareHelper.instance.shareArticle(post)

        // Update view tracking
        UserPrefs.articleViewCount = UserPrefs.articleViewCount + 1
        // Today's formatted date is added to a set, so several posts read on the same day add only
        // one entry.
        val today = UserPrefs.articleViewDays!!
        today.add(AppUtils.formatCurrentDate())
        UserPrefs.articleViewDays = today

        // Show share button
        val shareButton = findViewById<View>(R.id.header_right_button)
        shareButton.show()

        // Handle ads
        appState.settings.counter += 1
        if (BillingStore.subscription != null) return

        val group = appState.settings.counter
        // Only counter values 1, 4 and 9 can take the exit-ad path. For example, at 4 with the
        // remote flag on, ARTICLE is disabled and finishActivity routes to the fullscreen ad; at 2
        // it is enabled and exit is a plain finish.
        if (group == 1 || group == 4 || group == 9) {
            if (RemoteConfigManager.getBoolean(RemoteConfigManager.RemoteConfigKey.AD_ARTICLE_EXIT_ENABLE)) {
                // The ad manager's ARTICLE placement is shown only while DateGate's check is
                // false, and its result callback is ignored.
                if (!DateGate.isFebruary2020Reached()) {
                    FacebookAdManager.getInstance()
                        .showAd(FacebookAdManager.AdPlacement.ARTICLE) { _, _ -> }
                }
                AdModuleManager.instance.setModuleEnabled(ModuleType.ARTICLE, false)
            } else {
                AdModuleManager.instance.setModuleEnabled(ModuleType.ARTICLE, true)
            }
        } else {
            AdModuleManager.instance.setModuleEnabled(ModuleType.ARTICLE, true)
        }
    }

    private fun sharePost() {
        if (!shareLogged) {
            shareLogged = true
            val bundle = android.os.Bundle().apply {
                putString("key", post!!.key)
            }
            Analytics.logEvent("action_post_share_native", bundle)
        }

        try {
            // Shares plain text: the title, a blank line, then the URL from PostSession.shareUrl.
            val shareIntent = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(
                    android.content.Intent.EXTRA_TEXT,
                    "${post!!.title}\n\n${PostSession.shareUrl(post!!)}"
                )
            }

            // Request code 9527 is matched in onActivityResult to trigger the review prompt.
            startActivityForResult(
                android.content.Intent.createChooser(shareIntent, "Share using"),
                9527
            )
            // Reached only if the chooser launched without throwing, so each launch adds 5 to the
            // rating counter.
            RatingPrefs.setRatingWill(RatingPrefs.getRatingWill() + 5)
        } catch (e: Exception) {
            Analytics.logEvent("error_ordinary_share_failure")
            Analytics.logException(e)
            Toast.makeText(mContext, getString(R.string.toast_share_failed), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        // The overlay sees every result that carries data, before the review check below.
        data?.let { getOverlayController()?.onShareActivityResult(requestCode, resultCode, it) }
        if (requestCode == 9527) {
            ReviewPrompter.prompt(this)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back goes through finishActivity, so it closes the composer and applies the exit-ad
        // logic.
        finishActivity()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PollDeletedEvent) {
        // Only events whose key matches the shown post bump the overlay's comment counter.
        if (post?.key != null && event.key == post!!.key) {
            getOverlayController()?.incrementCommentCounter()
        }
    }

    /**
     * While the composer is open, an exit only closes it and a second exit is needed. With
     * personalized ads and ARTICLE disabled, that module is made current and the fullscreen ad
     * opens before finishing. Otherwise the activity finishes and prompts for review when the
     * rating timestamp is positive, or when it is zero and openDays holds more than 7 entries.
     */
    override fun finishActivity() {
        getOverlayController()?.let { controller ->
            if (controller.isEditing()) {
                controller.closeComposer()
                return
            }
        }

        if (!AdManager.companion.obtain().isNonPersonalized() && !AdModuleManager.instance.isModuleEnabled(ModuleType.ARTICLE)) {
            AdModuleManager.instance.setCurrentModule(ModuleType.ARTICLE)
            navigateTo(FullscreenAdActivity::class.java)
            finish()
        } else {
            finish()
            if (RatingPrefs.getRatingTimestamp() > 0 ||
                RatingPrefs.getRatingTimestamp() == 0L && AppPrefs.instance.openDays!!.size > 7
            ) {
                ReviewPrompter.prompt(this)
            }
        }
    }

    override val needsPurchase: Boolean get() = true
    override val billingModule: UnlockSource get() = UnlockSource.ARTICLE

    /**
     * Receives the key through loadEntity's trailing callback.
     */
    abstract fun onPostKeyLoaded(postKey: String)
    abstract fun getOverlayController(): CommentBar?
    abstract fun showLoadingState()

    companion object
}
