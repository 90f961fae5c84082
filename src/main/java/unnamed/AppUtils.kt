/*
 * Holds app-wide helper functions in a singleton object and keeps no state between calls. Many of
 * the helpers reach the application through ZodiacApp.instance, so they can only run once that
 * instance exists. Images load through the shared Glide request manager, with the server image
 * base prefixed to each relative path. Dialogs are built with MaterialDialog and are refused when
 * the activity is not active. Several helpers report a caught exception to Analytics.logException
 * and then return a neutral value, such as false, null or the current time, instead of throwing.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.content.res.Resources
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Html
import android.text.Spanned
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.mivelor.zodiac.R
import com.mivelor.zodiac.ZodiacApp
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone

object AppUtils {

    /**
     * Resolves the color through the application instance, so it works without an Activity.
     */
    fun getColor(resId: Int) : Int {
        return ContextCompat.getColor(ZodiacApp.instance, resId)
    }

    /**
     * Truncates rather than rounds. For example, 10 dp at density 2.75 gives 27.5, which becomes
     * 27.
     */
    fun dpToPx(dp: Float): Int {
        val resources = ZodiacApp.instance.resources
        return (dp * resources.displayMetrics.density).toInt()
    }

    /**
     * Any delta under 60 000 ms gives the "just now" string, and so does a time in the future,
     * because its delta is negative. Older times are described by DateUtils at minute resolution.
     */
    fun getRelativeTime(time : Long) : String {
        val currentTime = System.currentTimeMillis()
        val delta = currentTime - time
        val  relativeTime = if (delta < 60 * 1000) {
            ZodiacApp.instance.applicationContext.getString(R.string.just_now)
        } else {
            DateUtils.getRelativeTimeSpanString(
                    time,
                    currentTime, DateUtils.MINUTE_IN_MILLIS
            ).toString()
        }
        return relativeTime
    }

    /**
     * A new SimpleDateFormat is created on each call, so no formatter instance is shared between
     * threads.
     */
    @JvmOverloads
    fun formatCurrentDate(format: String = "yyyyMMdd"): String {
        return SimpleDateFormat(format, Locale.getDefault()).format(Date())
    }

    /**
     * The "H" pattern gives the hour of the day in the 0–23 range.
     */
    fun currentHour(): Int {
        return SimpleDateFormat("H", Locale.getDefault()).format(Date()).toInt()
    }

    /**
     * Expects 14 digits in the yyyyMMddHHmmss pattern. A null string, an unparsable string or a
     * null parse result leaves time at the current moment, so the result becomes the "just now"
     * string.
     */
    fun getRelativeTimeFromString(dateString: String?): String {
        var relativeTime: String
        var time = System.currentTimeMillis()
        if (dateString != null) {
            try {
                val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                val date = dateFormat.parse(dateString)
                if (date != null) {
                    time = date.time
                }
            } catch (e: Exception) {
                Analytics.logException(e)
            }
        }

        relativeTime = getRelativeTime(time)
        return relativeTime
    }

    /**
     * Resources.getIdentifier returns 0 when no resource with that name and type exists in the app
     * package.
     */
    fun getResourceId(name : String, type : String) : Int {
        val appContext = ZodiacApp.instance.applicationContext
        return appContext.resources.getIdentifier(name, type, appContext.packageName)
    }

    /**
     * A null date and a date after the current moment both give 0.
     */
    fun getAge(date: Date?): Int {
        if (date == null) {
            return 0
        }

        try {
            val now = Calendar.getInstance()
            val dob = Calendar.getInstance()
            dob.time = date

            var age: Int

            if (dob.after(now)) {
                return 0
            }

            // Starts from the difference in years, then subtracts one if the birthday has not come
            // yet this year. For example, a year difference of 30 with a birth day of 15 and a
            // current day of 10 in the same month gives 29.
            age = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR)

            val currentMonth = now.get(Calendar.MONTH)
            val currentDay = now.get(Calendar.DAY_OF_MONTH)
            val dobMonth = dob.get(Calendar.MONTH)
            val dobDay = dob.get(Calendar.DAY_OF_MONTH)

            if (dobMonth > currentMonth) {
                age--
            } else if (dobMonth == currentMonth && dobDay > currentDay) {
                age--
            }

            return age
        } catch (e: ParseException) {
            Analytics.logException(e)
        }

        return 0
    }

    /**
     * A null or empty url returns at once and leaves the view unchanged, and neither callback is
     * called.
     */
    @JvmOverloads
    fun loadImage(
            view: ImageView,
            url: String?,
            success : () -> Unit = {},
            failure : () -> Unit = {}
    ) {

        if (url.isNullOrEmpty()) {
            return
        }

        val startTime = System.currentTimeMillis()

        // skipMemoryCache(true) means each load is served from the disk cache or the network,
        // never from Glide's memory cache.
        RequestManagers.getGlideRequestManager(ZodiacApp.instance.applicationContext)
                .load(ServerConfig.instance.getImageUrl() + url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .listener(object : RequestListener<Drawable> {
                    // Returning false lets Glide go on with its normal failure handling after
                    // failure() has run.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        failure()
                        return false
                    }

                    // Returning false lets Glide still set the drawable into the view after
                    // success() has run.
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        success()
                        return false
                    }
                })
                .into(view)
    }

    /**
     * Puts the bitmap in place as the view's background instead of an image source. A null or
     * empty url leaves the background as it is.
     */
    fun loadBitmap(view: View, url: String?) {
        val appContext = ZodiacApp.instance.applicationContext

        if (url.isNullOrEmpty()) {
            return
        }
        val glideRequestManager = RequestManagers.getGlideRequestManager(appContext)
        glideRequestManager
                .asBitmap()
                .load(ServerConfig.instance.getImageUrl() + url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        view.background = BitmapDrawable(appContext.resources, resource)
                    }

                    // Does nothing when the request is cleared, so the background set earlier
                    // stays on the view.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
    }

    /**
     * Only positive values are applied, and a zero or negative value leaves that dimension
     * unchanged. This means layout constants such as MATCH_PARENT (-1) cannot be set through this
     * helper.
     */
    @JvmOverloads
    fun setSize(view : View, width : Int = 0, height : Int = 0) {
        if(width <= 0 && height <= 0) {
            return
        }

        val params = view.layoutParams
        if(width > 0)
            params.width = width
        if(height > 0) {
            params.height = height
        }
        // Assigning layoutParams back to the view makes it request a new layout, so the changed
        // fields take effect.
        view.layoutParams = params
    }

    /**
     * Only Linear, Relative and Frame layout params are handled. Any other params type is logged,
     * and the view is left unchanged.
     */
    @JvmOverloads
    fun setMargins(
        view : View, left : Int = 0, top : Int = 0, right: Int = 0, bottom: Int = 0
    ) {
        var params : ViewGroup.MarginLayoutParams
        when(view.layoutParams) {
            is LinearLayout.LayoutParams -> {
                params = view.layoutParams as LinearLayout.LayoutParams
            }
            is RelativeLayout.LayoutParams -> {
                params = view.layoutParams as RelativeLayout.LayoutParams
            }
            is FrameLayout.LayoutParams -> {
                params = view.layoutParams as FrameLayout.LayoutParams
            }
            else -> {
                Analytics.logException(IllegalArgumentException("unknown parent layout type"))
                return
            }
        }
        params.setMargins(left, top, right, bottom)
        view.layoutParams = params
    }

    /**
     * A size of zero or below is ignored. The value is applied as raw pixels, with no sp scaling.
     */
    fun setTextSizePx(view : TextView, px : Int) {
        if(px <= 0) {
            return
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px.toFloat())
    }

    /**
     * Both bounds are inclusive. For example, min 3 and max 5 gives nextInt(3) + 3, which is one
     * of 3, 4 or 5. Random.nextInt throws when max is below min.
     */
    fun randomInt(min : Int, max : Int) : Int {
        return ( Random().nextInt((max - min) + 1) + min)
    }

    fun vibrate(duration : Long) {
        val appContext = ZodiacApp.instance.applicationContext

        val vibrator = appContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // VibrationEffect exists only from API 26, so older devices use the deprecated duration
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(duration)
        }
    }

    fun refreshSession() {
        val apiResponses = ZodiacApp.api
        // The kept horoscope is dropped before the new load, so the pages get the fresh one. Both
        // are skipped while a load is running.
        if (!apiResponses.analytics.loader.isLoading()) {
            apiResponses.analytics.reset()
            apiResponses.analytics.loader.load()
        }
    }

    /**
     * Reports true only when the active network claims internet access and the system has also
     * validated it. A null capabilities object or an exception gives false.
     */
    fun hasInternet() : Boolean {
        try {
            val connManager = ZodiacApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkCapabilities = connManager.getNetworkCapabilities(connManager.activeNetwork)

            return networkCapabilities != null
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

        } catch (e : Exception) {
            Analytics.logException(e)
        }

        return false
    }

    /**
     * A null input becomes the empty string.
     */
    fun trimText(text: String?): String {
        return text?.trim() ?: ""
    }

    /**
     * Passing an empty negativeFn makes showDialog add the "no" button. The positive button
     * finishes the activity.
     */
    fun showConfirmDialog(activity : ZodiacBaseActivity) {
        showDialog(
            activity = activity,
            title = activity.getString(R.string.discard_changes_title),
            message = activity.getString(R.string.discard_changes_alert_yes),
            positiveCallback = { activity.finish() },
            negativeFn = {}
        )
    }

    /**
     * Returns null without showing anything unless the activity is resumed and is neither
     * finishing nor destroyed, so callers must allow for a null result. A text resource of 0 falls
     * back to the default ok or no strings.
     */
    @JvmOverloads
    fun showDialog(
        activity : ZodiacBaseActivity,
        title : String? = null,
        message : String? = null,
        cancelable : Boolean = false,
        positiveTxtRes : Int = 0,
        positiveCallback : () -> Unit = {},
        negativeTxtRes : Int = 0,
        negativeFn : (() -> Unit)? = null,
        content : View? = null
    ) : MaterialDialog? {
        if(!activity.isResumed || activity.isFinishing || activity.isDestroyed) {
            return null
        }

        val builder: MaterialDialog.Builder = MaterialDialog.Builder(activity)
            .cancelable(cancelable)
            .titleColor(getColor(R.color.slate))
            .onPositive { _, _ -> positiveCallback() }

        if(message != null) {
            builder.content(message)
        }

        if(content != null) {
            builder.customView(content, true)
        }

        if (positiveTxtRes == 0) {
            builder.positiveText(R.string.ok)
        } else {
            builder.positiveText(positiveTxtRes)
        }

        // With a callback, the negative button runs it. With only a text resource, the button just
        // dismisses the dialog. With neither, no negative button is added.
        if (negativeFn != null) {
            builder.negativeColor(getColor(R.color.cardinal))
            if (negativeTxtRes == 0) {
                builder.negativeText(R.string.no)
            } else {
                builder.negativeText(negativeTxtRes)
            }
            builder.onNegative { _, _ -> negativeFn() }
        } else if (negativeTxtRes != 0) {
            builder.negativeColor(getColor(R.color.cardinal))
            builder.negativeText(
                negativeTxtRes
            )
            builder.onNegative { dialog, _ -> dialog.dismiss() }
        }

        builder.typeface(
                FontProvider.INSTANCE.getTypeface(FontProvider.FontStyle.MEDIUM),
                FontProvider.INSTANCE.getTypeface(FontProvider.FontStyle.REGULAR)
        )
        builder.contentLineSpacing(1.25f)

        var dialog : MaterialDialog

        // A title is centered only when one is given. Both branches call show(), so the returned
        // dialog is always already visible.
        if (title != null) {
            builder.title(title)
            dialog = builder.titleGravity(GravityEnum.CENTER).show()
        } else {
            dialog = builder.show()
        }

        return dialog
    }

    /**
     * The no-argument Handler binds to the Looper of the calling thread, so this must be called
     * from a thread that has one, such as the main thread.
     */
    fun postDelayed(delay : Long, task : () -> Unit) {
        val handler = Handler()
        handler.postDelayed(task, delay)
    }

    /**
     * Adds each view's top offset up the parent chain until the parent is the root view. The
     * result is therefore relative to the root view, and scroll offsets are not included.
     */
    fun getAbsoluteTop(myView: View): Int {
        return if (myView.parent === myView.rootView) {
            myView.top
        } else myView.top + getAbsoluteTop(myView.parent as View)
    }

    /**
     * Works the same way as getAbsoluteTop, but sums the left offsets.
     */
    fun getAbsoluteLeft(myView: View): Int {
        return if (myView.parent === myView.rootView) {
            myView.left
        } else myView.left + getAbsoluteLeft(myView.parent as View)
    }

    /**
     * The unit is chosen by the whole part of the base-1024 logarithm. For example, 1536 gives log
     * 1.058, so unit 1, and 1536/1024 = 1.5 is shown as "1.5 KB". 500 gives "500 B". The largest
     * Int only reaches the GB index, so the array is never read past its end.
     */
    fun formatFileSize(size : Int) : String {
        if(size <= 0) {
            return "0"
        }

        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups = (Math.log10(size.toDouble())/Math.log10(1024.0)).toInt()

        return DecimalFormat("#,##0.#").format(size/Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
    }

    /**
     * True only on the first app open and when no article has been viewed yet.
     */
    fun isDomesticBuild() : Boolean {
        val isFirstTimeUser = AppPrefs.instance.getAppOpenCount() == 1
        return isFirstTimeUser && UserPrefs.articleViewCount == 0
    }

    /**
     * The range is inclusive at both ends. For example, an offset of -5.0 gives true and -2.0
     * gives false.
     */
    fun isWesternTimeZone(): Boolean {
        val timeZoneOffsetHours: Double = getTimeZoneOffsetHours()
        // -10 Hawaii, -3 Brazil
        return timeZoneOffsetHours in -10.0..-3.0
    }

    /**
     * Uses the offset at the current moment, so daylight saving time is included. For example, 19
     * 800 000 ms divided by 3 600 000 gives 5.5.
     */
    fun getTimeZoneOffsetHours(): Double {
        val tz: TimeZone = TimeZone.getDefault()
        val now = Date()
        return tz.getOffset(now.time) / 3600000.0
    }

    /**
     * True when either of the two listed package names is installed.
     */
    private fun hasSocialPayApp(): Boolean {
        val packageNames = arrayOf(
                "com.tencent.mm", // WeChat
                "com.eg.android.AlipayGphone" // Alipay
        )
        for (packageName in packageNames) {
            if (isAppInstalled(packageName)) {
                return true
            }
        }
        return false
    }

    fun getZodiacSign(birthdate: Date): Zodiac {

        val calendar = Calendar.getInstance()
        calendar.time = birthdate

        // Calendar.MONTH is zero-based, so 1 is added to get months numbered 1 to 12. The day is
        // compared against the first day of the next sign. For example, month 2, day 19 gives
        // PISCES, because 19 is not below 19.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        return when (month) {
            1 -> if (day < 20) Zodiac.CAPRICORN else Zodiac.AQUARIUS
            2 -> if (day < 19) Zodiac.AQUARIUS else Zodiac.PISCES
            3 -> if (day < 21) Zodiac.PISCES else Zodiac.ARIES
            4 -> if (day < 20) Zodiac.ARIES else Zodiac.TAURUS
            5 -> if (day < 21) Zodiac.TAURUS else Zodiac.GEMINI
            6 -> if (day < 21) Zodiac.GEMINI else Zodiac.CANCER
            7 -> if (day < 23) Zodiac.CANCER else Zodiac.LEO
            8 -> if (day < 23) Zodiac.LEO else Zodiac.VIRGO
            9 -> if (day < 23) Zodiac.VIRGO else Zodiac.LIBRA
            10 -> if (day < 23) Zodiac.LIBRA else Zodiac.SCORPIO
            11 -> if (day < 22) Zodiac.SCORPIO else Zodiac.SAGITTARIUS
            12 -> if (day < 22) Zodiac.SAGITTARIUS else Zodiac.CAPRICORN
            else -> Zodiac.VIRGO
        }
    }

    /**
     * Values from 0 to 999 are shown as they are. Values from 1000 to 999999 are divided by 1000
     * with truncation, so 1500 gives "1K". Values above that are divided by a million, so 2500000
     * gives "2M". Negative counts also take the "M" branch, for example -5 gives "0M".
     */
    fun formatCount(count: Int): String {
        return when {
            count < 0 || count > 999 -> when {
                count < 1000 || count > 999999 -> "${count / 1000000}M"
                else -> "${count / 1000}K"
            }
            else -> count.toString()
        }
    }

    /**
     * Each character is drawn independently from the 62-character alphabet. A length of 0 gives
     * the empty string.
     */
    fun randomAlphanumeric(length: Int): String {
        val alphabet = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"

        val random = Random()

        val sb = StringBuilder(length)
        for (i in 0 until length) {
            sb.append(alphabet[random.nextInt(alphabet.length)])
        }
        return sb.toString()
    }

    /**
     * Every Zodiac constant has an equal chance of being picked.
     */
    fun randomZodiacSign(): Zodiac {
        val random = Random()
        val values = Zodiac.values()
        return values[random.nextInt(values.size)]
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find, and that exception
     * is turned into false.
     */
    fun isAppInstalled(packagename: String): Boolean {
        val packageManager: PackageManager = ZodiacApp.instance.applicationContext.packageManager
        return try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_META_DATA)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The parsed date is midnight in local time, so today's date compares as earlier than now and
     * gives false. Only tomorrow or later gives true. A parse failure is logged and gives false.
     */
    fun isFutureDate(dateStr: String): Boolean {
        return try {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date = dateFormat.parse(dateStr)
            val today = Date()
            date?.compareTo(today)?.let { it > 0 } ?: false
        } catch (e: Exception) {
            Analytics.logException(e)
            false
        }
    }

    /**
     * Reads the system display metrics first and falls back to the default display size only when
     * their width is 0.
     */
    fun getScreenWidth(): Int {
        val metrics = Resources.getSystem().displayMetrics
        if (metrics.widthPixels > 0) {
            return metrics.widthPixels
        }

        val windowManager = ZodiacApp.instance.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        return size.x
    }

    /**
     * Uses the same fallback order as getScreenWidth, but for the height.
     */
    fun getScreenHeight(): Int {
        val metrics = Resources.getSystem().displayMetrics
        if (metrics.heightPixels > 0) {
            return metrics.heightPixels
        }

        val windowManager = ZodiacApp.instance.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        return size.y
    }

    /**
     * True when a subscription is stored or when one of the packages checked by hasSocialPayApp is
     * installed.
     */
    fun hasAccount(): Boolean {
        return BillingStore.subscription != null || hasSocialPayApp()
    }

    /**
     * With useToString set, the keys are scanned linearly and compared by toString without regard
     * to case. The first matching entry wins when keys differ only in case.
     */
    private fun <K, V> getValueIgnoreCase(map: Map<K, V>, key: K, useToString: Boolean): V? {
        if (!useToString) {
            return map[key]
        }
        return map.entries.find {
            key.toString().equals(it.key.toString(), ignoreCase = true)
        }?.value
    }

    /**
     * With useToString set, the set is scanned and matched by toString without regard to case,
     * instead of using the set's own contains.
     */
    private fun <E> containsIgnoreCase(set: Set<E>, item: E, useToString: Boolean): Boolean {
        if (!useToString) {
            return set.contains(item)
        }
        return set.any {
            it.toString().equals(item.toString(), ignoreCase = true)
        }
    }

    /**
     * Empty input gives false. The manufacturer is looked up case-insensitively among the
     * blacklist keys, then the model is matched case-insensitively within that manufacturer's set.
     */
    fun isDeviceInList(manufacturer: String, model: String): Boolean {
        if (manufacturer.isEmpty() || model.isEmpty()) {
            return false
        }
        val blacklist = DeviceBlacklist.instance.getBlacklist()
        val models = getValueIgnoreCase(blacklist, manufacturer, true)
        if (models != null) {
            return containsIgnoreCase(models, model, true)
        }
        return false
    }

    /**
     * Checks the model against the sets of every manufacturer, so the manufacturer is not taken
     * into account.
     */
    fun isInAnyList(model: String): Boolean {
        for (entry in DeviceBlacklist.instance.getBlacklist().entries) {
            if (containsIgnoreCase(entry.value, model, true)) {
                return true
            }
        }
        return false
    }

    /**
     * The update check is skipped when the remote minimum SDK is above the device's SDK. Any
     * exception thrown while reading the config or starting the check is logged and not passed on.
     */
    fun checkForUpdate() {
        try {
            val minSdkVersion = RemoteConfigManager.getLong(RemoteConfigManager.RemoteConfigKey.SYSTEM_MIN_SDK_VERSION)
            if (minSdkVersion.toInt() > Build.VERSION.SDK_INT) {
                return
            }
            val appContext = ZodiacApp.instance.applicationContext
            UpdateChecker(appContext)
                    .store(UpdateStore.GOOGLE_PLAY)
                    .listener(UpdateCheckListener())
                    .check()
        } catch (e: Exception) {
            Analytics.logException(e)
        }
    }

    /**
     * FROM_HTML_MODE_LEGACY separates block-level elements with blank lines. An exception is
     * logged and gives null.
     */
    fun fromHtml(s: String): Spanned? {
        return try {
            Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY)
        } catch (e: Exception) {
            Analytics.logException(e)
            null
        }
    }

    /**
     * Cuts at the first delimiter at or after max. If there is none, it cuts at the last delimiter
     * in the string, and if there is none at all it cuts at max. For example, "Hello world,
     * friends" with max 7 finds the comma at 11 and gives "Hello world ...". The result can be
     * longer than max.
     */
    fun ellipsize(sentence: String, max: Int): String {
        if (sentence.length <= max) {
            return sentence
        }
        val delimList = listOf(' ', ',', '.', ';', '!', '?', '&')
        val delimchars = delimList.toCharArray()

        var index = sentence.indexOfAny(delimchars, max)

        if (index < 0) {
            index = sentence.lastIndexOfAny(delimchars)
            if (index < 0) {
                index = max
            }
        }
        val string = sentence.substring(0, index)
        return "$string ..."
    }

    fun onLayoutReady(view: View, fn: () -> Unit) {
        val observer = view.viewTreeObserver
        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself before calling fn, so fn runs once, on the first
                // global layout pass.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                fn()
            }
        })
    }

    fun capitalize(string: String): String {
        if (string.isEmpty()) {
            return string
        }
        // Lowercases the whole string and then uppercases the first character, so "hELLO" becomes
        // "Hello". Locale.ROOT keeps the result the same whatever the device's language rules.
        val lower = string.lowercase(Locale.ROOT)
        return lower.substring(0, 1).uppercase(Locale.ROOT) + lower.substring(1)
    }

    /**
     * Accepts any value and does nothing with it.
     */
    fun noOp(o: Any?) {}
}
