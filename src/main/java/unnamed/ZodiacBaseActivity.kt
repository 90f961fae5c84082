/*
 * Base activity that measures the screen on each creation, copies the sizes into ZodiacApp and
 * forces an English locale through attachBaseContext. It sends users of restricted screens to the
 * purchase screen unless the launch came from a push. After more than an hour between resumes, it
 * restarts at the splash screen. Navigation helpers skip repeated starts through
 * isRecentlyLaunched and pair every start and finish with slide animations.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.Fade
import android.transition.Visibility
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.mivelor.zodiac.R
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.view.activity.PurchaseActivity
import com.mivelor.zodiac.view.activity.SplashActivity
import java.util.Locale

abstract class ZodiacBaseActivity : AppCompatActivity() {

    val appState = ZodiacApp.api
    val mContext: Context by lazy { this }

    var screenWidth = 0
        private set
    var screenHeight = 0
    var statusBarHeight = 0
        private set
    var navigationBarHeight = 0
        private set
    var densityUnit = 0
        private set
    /**
     * True when height over width is below 1.7: 1080x1920 gives 1.78 and is not narrow, while
     * 720x1184 gives 1.64 and is. It stays false until onCreate sets the width.
     */
    val isNarrowScreen: Boolean
        get() = screenWidth > 0 && screenHeight.toFloat() / screenWidth < 1.7f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val fade = Fade(Visibility.MODE_OUT)
            fade.setDuration(500)
            window.exitTransition = fade
        }
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
        // Integer division: 1080 gives 3, and any width under 360 gives 0.
        densityUnit = screenWidth / 360
        statusBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"))
        navigationBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"))
        ZodiacApp.screenWidth = screenWidth
        ZodiacApp.screenHeight = screenHeight
        ZodiacApp.statusBarHeight = statusBarHeight
        ZodiacApp.navigationBarHeight = navigationBarHeight

        // Height expressed in units of one ninth of the width
        if (ZodiacApp.screenWidth > 0 && ZodiacApp.screenHeight > 0) {
            // For 1080x1920 this is 1920 / 120 = 16.
            val heightEstimated = (ZodiacApp.screenHeight / (ZodiacApp.screenWidth / 9f)).toInt()
            ZodiacApp.estimatedHeight = heightEstimated
        }
        // Push launches skip the purchase check below.
        if (isFromPush(intent)) return
        // Subclasses opt in by overriding needsPurchase; billingModule is passed as the enter_from
        // extra.
        if (needsPurchase && RestrictionManager.getInstance().isRestricted) {
            finish()
            val args = Bundle()
            args.putSerializable("enter_from", billingModule)
            navigateWithParams(PurchaseActivity::class.java, args)
        }
    }

    private fun isFromPush(intent: Intent?): Boolean {
        return if (intent != null) {
            val stringExtra = intent.getStringExtra("enter_from")
            // True only when enter_from equals PUSH ignoring case and a post_key extra is present.
            if (stringExtra != null) stringExtra.uppercase(Locale.ROOT) == "PUSH" && intent.getStringExtra("post_key") != null else false
        } else false
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.elevation = 0f
    }

    override fun onResume() {
        super.onResume()
        // Cleared again in onPause, so it is true only between resume and pause.
        ZodiacApp.isForeground = true
        val now = System.currentTimeMillis()
        // The check fires on a gap of more than 3,600,000 ms in either direction, since abs also
        // catches a clock set backwards. The time is stored on every resume, so the next check
        // counts from now.
        if (Math.abs(now - AppPrefs.instance.lastVisibleTime) > 60 * 60 * 1000) {
            Analytics.logEvent("system_force_data_reload")
            navigateTo(SplashActivity::class.java)
            finish()
        }
        AppPrefs.instance.lastVisibleTime = now
    }

    override fun onPause() {
        super.onPause()
        ZodiacApp.isForeground = false
    }

    override fun onDestroy() {
        RequestManagers.getRequestManager(ZodiacApp.instance.applicationContext).clearMemory()
        super.onDestroy()
    }

    /**
     * The defaults keep the purchase redirect off; only subclasses that override needsPurchase can
     * trigger it.
     */
    open val needsPurchase: Boolean
        get() = false

    open val billingModule: UnlockSource
        get() = UnlockSource.NON_BILLING_MODULE

    // 使用英文语言环境替换Context
    override fun attachBaseContext(base: Context) {
        // Locale.setDefault changes the process-wide default, so formatting elsewhere also uses
        // English.
        val context = withEnglishLocale(base)
        super.attachBaseContext(context)
    }

    private fun withEnglishLocale(content: Context): Context {
        val locale = Locale.ENGLISH
        Locale.setDefault(locale)
        return withLocale(content, locale)
    }

    private fun withLocale(context: Context, locale: Locale): Context {
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }

    private fun overrideSlideTransition() {
        overridePendingTransition(0, R.anim.slide_out_right)
    }

    fun navigateTo(activity: Class<*>) {
        // Returns without starting when isRecentlyLaunched(activity, 500L) is true. Otherwise the
        // new screen enters without animation and this one slides out to the right.
        if (ZodiacApp.instance.isRecentlyLaunched(activity, 500L)) return
        startActivity(Intent(mContext, activity))
        overrideSlideTransition()
    }

    fun navigateWithParams(activity: Class<*>, args: Bundle) {
        if (ZodiacApp.instance.isRecentlyLaunched(activity, 500L)) return
        val intent = Intent(mContext, activity)
        intent.putExtras(args)
        startActivity(intent)
        overrideSlideTransition()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun finish() {
        super.finish()
        // Runs after every finish, including the ones in onCreate and onResume.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /** Finds a view of the content by id; subclasses may keep the views they found. */
    open fun findViewCached(id: Int): View? = findViewById(id)

    /**
     * GONE frees the view's layout space, while invisible keeps it.
     */
    fun View.hide() {
        this.visibility = View.GONE
    }

    fun View.invisible() {
        this.visibility = View.INVISIBLE
    }

    fun View.show() {
        this.visibility = View.VISIBLE
    }

    /**
     * An empty argument list changes nothing.
     */
    fun hideAll(vararg views: View) {
        for(item in views) {
            item.visibility = View.GONE
        }
    }

    fun showAll(vararg views: View) {
        for(item in views) {
            item.visibility = View.VISIBLE
        }
    }

    fun makeInvisibleAll(vararg views: View) {
        for(item in views) {
            item.visibility = View.INVISIBLE
        }
    }

    /**
     * Bitwise OR, e.g. 0b01 and 0b10 give 0b11.
     */
    fun combineFlags(a: Int, b: Int): Int = a or b
}
