/*
 * Keeps the local user profile (user id, advertising id, Facebook id, gender, birthday, name,
 * avatar and install referrer) in Prefs, each under its own key, and syncs it with the Facebook
 * Graph API, Glide image loading and the app's server. Setters write through a private save helper
 * that updates both an in-memory field and Prefs, while the public getters read Prefs again on
 * every call. Gender and birthday are each kept twice: a display value that can be cleared, and a
 * private value that only a known value overwrites, so age survives a reset. Avatars come either
 * from the Facebook id or from a custom bitmap that is saved under the files directory and
 * uploaded to storage, and they are shown from the local file first with a URL fallback.
 * UserDataUploader collects profile and device data and posts it to the server, retrying while ids
 * are still missing.
 */
package unnamed

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.mivelor.zodiac.ZodiacApp
import com.mivelor.zodiac.model.User
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object ImageLoader {

    /**
     * Every profile value uses the same pattern: its save helper writes both this field and its
     * Prefs key, and its load helper reads the Prefs key.
     */
    private var userId: String? = null

    private fun loadUserId(): String? = Prefs.getString("profile_user_id", null)

    private fun saveUserId(value: String?) {
        userId = value
        Prefs.putString("profile_user_id", value)
    }

    private var advertisingId: String? = null

    private fun loadAdvertisingId(): String? = Prefs.getString("profile_advertising_id", null)

    private fun saveAdvertisingId(value: String?) {
        advertisingId = value
        Prefs.putString("profile_advertising_id", value)
    }

    private var facebookId: String? = null

    private fun loadFacebookId(): String? = Prefs.getString("profile_facebook_id", null)

    private fun saveFacebookId(value: String?) {
        facebookId = value
        Prefs.putString("profile_facebook_id", value)
    }

    /**
     * Gender is stored by enum name. UNKNOWN.name is both the start value and the Prefs default,
     * so Gender.valueOf on the loaded string has a valid name on a fresh install.
     */
    private var genderPrivate = Gender.UNKNOWN.name

    private fun loadGenderPrivate(): String = Prefs.getString("profile_gender_private", Gender.UNKNOWN.name)

    private fun saveGenderPrivate(value: String) {
        genderPrivate = value
        Prefs.putString("profile_gender_private", value)
    }

    private var genderDisplay = Gender.UNKNOWN.name

    private fun loadGenderDisplay(): String = Prefs.getString("profile_gender_display", Gender.UNKNOWN.name)

    private fun saveGenderDisplay(value: String) {
        genderDisplay = value
        Prefs.putString("profile_gender_display", value)
    }

    private var customGender: String? = null

    private fun loadCustomGender(): String? = Prefs.getString("profile_gender_custom", null)

    private fun saveCustomGender(value: String?) {
        customGender = value
        Prefs.putString("profile_gender_custom", value)
    }

    private var birthdayPrivate: String? = null

    private fun loadBirthdayPrivate(): String? = Prefs.getString("profile_birthday_private", null)

    private fun saveBirthdayPrivate(value: String?) {
        birthdayPrivate = value
        Prefs.putString("profile_birthday_private", value)
    }

    private var birthdayDisplay: String? = null

    private fun loadBirthdayDisplay(): String? = Prefs.getString("profile_birthday_display", null)

    private fun saveBirthdayDisplay(value: String?) {
        birthdayDisplay = value
        Prefs.putString("profile_birthday_display", value)
    }

    private var defaultName: String? = null

    private fun loadDefaultName(): String? = Prefs.getString("profile_default_name", null)

    private fun saveDefaultName(value: String?) {
        defaultName = value
        Prefs.putString("profile_default_name", value)
    }

    private var userName: String? = null

    private fun loadUserName(): String? = Prefs.getString("profile_user_name", null)

    private fun saveUserName(value: String?) {
        userName = value
        Prefs.putString("profile_user_name", value)
    }

    private var avatarUrl: String? = null

    private fun loadAvatarUrl(): String? = Prefs.getString("profile_user_avatar", null)

    private fun saveAvatarUrl(value: String?) {
        avatarUrl = value
        Prefs.putString("profile_user_avatar", value)
    }

    private var avatarType = AvatarType.NONE

    /**
     * valueOf throws IllegalArgumentException for a stored string that is not an AvatarType name.
     * saveAvatarType writes this key from value.name.
     */
    private fun loadAvatarType(): AvatarType = AvatarType.valueOf(Prefs.getString("profile_user_avatar_type", AvatarType.NONE.name))

    private fun saveAvatarType(value: AvatarType) {
        avatarType = value
        Prefs.putString("profile_user_avatar_type", value.name)
    }

    private var installReferrer: String? = null

    private fun loadInstallReferrer(): String? = Prefs.getString("profile_install_referrer", null)

    private fun saveInstallReferrer(value: String?) {
        installReferrer = value
        Prefs.putString("profile_install_referrer", value)
    }

    fun updateInstallReferrer(value: String?) {
        saveInstallReferrer(value)
    }

    fun getInstallReferrer(): String? {
        return loadInstallReferrer()
    }

    /**
     * True only when the Facebook SDK holds a current access token that has not expired. Building
     * the Facebook avatar URL, downloading the avatar and the Facebook upload all return early
     * without one.
     */
    fun hasValidToken(): Boolean {
        val token = AccessToken.getCurrentAccessToken()
        return token != null && !token.isExpired()
    }

    /**
     * Reads the display values, so after reset() this is false even though the private gender and
     * birthday copies remain.
     */
    fun isProfileComplete(): Boolean {
        return getGender() != Gender.UNKNOWN && getBirthday() != null
    }

    /**
     * Traced: unknown gender and no birthday gives 30, known gender and no birthday gives 60,
     * unknown gender with a birthday gives 70, and both set gives 100.
     */
    fun getCompletionPercent(): Int {
        var percent = 0
        if (getGender() != Gender.UNKNOWN) {
            percent += 60
        } else {
            percent += 30
        }
        if (getBirthday() != null) {
            percent += 40
        }
        return percent
    }

    fun setUserId(id: String) {
        saveUserId(id)
    }

    fun getUserId(): String? {
        return loadUserId()
    }

    fun getAdvertisingId(): String? = loadAdvertisingId()

    /**
     * getAdvertisingIdInfo blocks, so the fetch runs on a new cached pool. Until it finishes,
     * getAdvertisingId returns whatever Prefs held before, and uploadUserData retries around a
     * null.
     */
    fun fetchAdvertisingId() {
        Executors.newCachedThreadPool().execute(AdvertisingIdFetcher)
    }

    fun setFacebookId(value: String?) = saveFacebookId(value)

    fun getFacebookId(): String? = loadFacebookId()

    fun setUserName(value: String?) = saveUserName(value)

    fun hasUserName(): Boolean = loadUserName() != null

    enum class VisibilityMode {
        PRIVATE,
        DISPLAY
    }

    enum class AvatarType {
        NONE,
        FACEBOOK,
        CUSTOM
    }

    /**
     * Generates an 8-character random alphanumeric name once and persists it, so the fallback name
     * stays the same across launches. The !! relies on the save just above having written a
     * non-null value.
     */
    private fun resolveDefaultName(): String {
        if (loadDefaultName() == null) {
            saveDefaultName(AppUtils.randomAlphanumeric(8))
        }
        return loadDefaultName()!!
    }

    /**
     * With echo false, a user without a name gets an empty string; the server uploads and
     * buildUser use that form. With echo true they get "User # " followed by the persisted default
     * name.
     */
    fun getDisplayName(echo: Boolean = true): String {
        return if (hasUserName()) {
            loadUserName()!!
        } else {
            if (echo) "User # ${resolveDefaultName()}" else ""
        }
    }

    /**
     * The display gender is always overwritten. The private gender changes only for a known value,
     * so setGender(UNKNOWN) from reset() hides the gender but keeps it for private use.
     */
    fun setGender(gender: Gender) {
        saveGenderDisplay(gender.name)
        if (gender != Gender.UNKNOWN) {
            saveGenderPrivate(gender.name)
        }
    }

    fun getGender(mode: VisibilityMode = VisibilityMode.DISPLAY): Gender {
        return when (mode) {
            VisibilityMode.DISPLAY -> Gender.valueOf(loadGenderDisplay())
            VisibilityMode.PRIVATE -> Gender.valueOf(loadGenderPrivate())
        }
    }

    /**
     * Both copies become CUSTOM, and the free text goes to its own key. setGender does not touch
     * the custom text, so it stays after reset().
     */
    fun setCustomGender(custom: String) {
        saveGenderDisplay(Gender.CUSTOM.name)
        saveGenderPrivate(Gender.CUSTOM.name)
        saveCustomGender(custom)
    }

    fun getCustomGender(): String? {
        return loadCustomGender()
    }

    /**
     * Using Locale.ROOT keeps the key independent of the device locale, for example of the Turkish
     * dotted and dotless i.
     */
    fun getGenderKey(): String = getGender().name.toUpperCase(Locale.ROOT)

    /**
     * The birthday is stored as MM/dd/yyyy text, for example 5 March 1990 becomes "03/05/1990". A
     * null date clears only the display copy. If formatting fails, the display copy becomes null
     * and the private copy is left as it was.
     */
    fun setBirthday(date: Date?) {
        if (date != null) {
            val format = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
            val text = try {
                format.format(date)
            } catch (e: Exception) {
                null
            }
            saveBirthdayDisplay(text)
            if (text != null) {
                saveBirthdayPrivate(text)
            }
        } else {
            saveBirthdayDisplay(null)
        }
    }

    /**
     * A null stored text is parsed as "", which throws ParseException; that is caught and gives
     * null, as does any text that does not match the pattern.
     */
    fun getBirthday(mode: VisibilityMode = VisibilityMode.DISPLAY): Date? {
        val text = when (mode) {
            VisibilityMode.DISPLAY -> loadBirthdayDisplay()
            VisibilityMode.PRIVATE -> loadBirthdayPrivate()
        }
        return try {
            SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).parse(text ?: "")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Uses the private birthday, so the age is still available after the display birthday has been
     * cleared by reset() or setBirthday(null).
     */
    fun getAge(): Int {
        return AppUtils.getAge(getBirthday(VisibilityMode.PRIVATE))
    }

    /**
     * Clears the display gender, the name, the display birthday, the Facebook id and the avatar.
     * The private gender and birthday, the custom gender text, the user id, the advertising id,
     * the default name and the install referrer are kept.
     */
    fun reset() {
        setGender(Gender.UNKNOWN)
        setUserName(null)
        setBirthday(null)
        setFacebookId(null)
        setAvatar(AvatarType.NONE)
    }

    fun fetchProfile(token: AccessToken,
                     success: () -> Unit = {},
                     failure: () -> Unit = {}) {

        // The me-request's callback applies whatever fields came back; executeAsync below sends it
        // without blocking the caller.
        val request = GraphRequest.newMeRequest(token, object : GraphRequest.GraphJSONObjectCallback {

            override fun onCompleted(user: JSONObject?, response: GraphResponse?) {
                // On an error response only failure() runs and no profile value changes.
                if (response!!.error != null) {
                    failure()
                    return
                }
                // Each field has its own try, so a missing key, on which JSONObject.getString
                // throws, skips only that field. Failures on the id and the name are logged;
                // failures on gender and birthday are ignored.
                try {
                    setFacebookId(user!!.getString("id"))
                } catch (e: Exception) {
                    Analytics.logException(e)
                }
                try {
                    setUserName(user!!.getString("name"))
                } catch (e: Exception) {
                    Analytics.logException(e)
                }
                try {
                    // The gender text is upper-cased to match an enum name, for example "male"
                    // becomes "MALE". Any text that is not a Gender name throws in valueOf and
                    // leaves the gender unchanged.
                    setGender(Gender.valueOf(user!!.getString("gender").toUpperCase(Locale.ROOT)))
                } catch (e: Exception) {
                }
                try {
                    // A birthday the MM/dd/yyyy pattern cannot parse throws and leaves both
                    // birthday copies unchanged.
                    setBirthday(SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).parse(user!!.getString("birthday")))
                } catch (e: Exception) {
                }
                // success() runs even when some or all fields were skipped above.
                success()
            }

        })

        // Asks only for the four fields that the callback reads.
        val parameters = Bundle()
        parameters.putString("fields", "id,name,gender,birthday")
        request.setParameters(parameters)
        request.executeAsync()

    }

    /**
     * FACEBOOK stores the URL built now, which is null without a valid token or Facebook id.
     * CUSTOM stores the given URL; its default null marks a custom avatar whose upload has not
     * finished yet, which ensureCustomAvatarUrl looks for.
     */
    fun setAvatar(type: AvatarType, custom: String? = null) {
        val value = when (type) {
            AvatarType.NONE -> null
            AvatarType.FACEBOOK -> buildFacebookAvatarUrl()
            AvatarType.CUSTOM -> custom
        }
        saveAvatarUrl(value)
        saveAvatarType(type)
    }

    /**
     * For FACEBOOK the URL is rebuilt on every call from the current token and Facebook id,
     * ignoring the stored value, so it becomes null once the token expires.
     */
    fun getAvatarUrl(): String? {
        return when (loadAvatarType()) {
            AvatarType.NONE -> null
            AvatarType.FACEBOOK -> buildFacebookAvatarUrl()
            AvatarType.CUSTOM -> loadAvatarUrl()
        }
    }

    /**
     * Returns null without a valid token, or when no Facebook id is stored; otherwise a 256 by 256
     * Graph picture URL for that id.
     */
    private fun buildFacebookAvatarUrl(): String? {
        if (!hasValidToken()) {
            return null
        }
        return getFacebookId()?.let { "https://graph.facebook.com/v3.2/$it/picture?height=256&width=256" }
    }

    /**
     * An avatar type of NONE combined with a stored URL is read as a Facebook avatar.
     */
    fun syncAvatarType() {
        if (loadAvatarType() == AvatarType.NONE && loadAvatarUrl() != null) {
            saveAvatarType(AvatarType.FACEBOOK)
        }
    }

    /**
     * The placeholder drawable is looked up by a name built from the zodiac key. The local file is
     * loaded with both Glide caches off, so a file rewritten under the same name is read again
     * instead of an older cached copy.
     */
    fun showAvatar(view: ImageView,
                   complete: () -> Unit = {}) {

        val placeholderResId = AppUtils.getResourceId("zodiac_avatar_${UserPrefs.keyOfZodiac}", "drawable")
        val path = when (loadAvatarType()) {
            ImageLoader.AvatarType.FACEBOOK -> facebookAvatarFile()
            ImageLoader.AvatarType.CUSTOM -> customAvatarFile()
            else -> {
                view.setImageResource(placeholderResId)
                complete()
                return
            }
        }

        RequestManagers.getGlideRequestManager(ZodiacApp.instance.applicationContext)
                .load(Uri.fromFile(path))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(object : DrawableRequestListener() {

                    override fun onResourceReady() {
                        complete()
                    }

                    // Local file failed: fall back to loading the avatar from its URL
                    override fun onLoadFailed() {
                        // The URL fallback is queued on ZodiacApp.mainThread. Its success and
                        // failure both call complete, so the caller is notified either way.
                        ZodiacApp.mainThread.post {
                            loadImageInto(view, getAvatarUrl(), placeholderResId,
                                    success = complete,
                                    failure = complete)
                        }
                    }

                })
                .into(view)

    }

    /**
     * A null or empty source calls failure() and leaves the view unchanged. Storage URLs are
     * turned into a storage reference by StorageUploader, and any other text goes to Glide as
     * given. Caching is fully on here, and the placeholder is used while loading, on error and for
     * null data.
     */
    fun loadImageInto(view: ImageView,
                      urlOrPath: String?,
                      placeholderResId: Int,
                      success: () -> Unit = {},
                      failure: () -> Unit = {}) {

        if (urlOrPath == null || urlOrPath.isEmpty()) {
            failure()
            return
        }

        val data = if (StorageUploader.isStorageUrl(urlOrPath)) {
            StorageUploader.getStorageReference(urlOrPath)
        } else {
            urlOrPath
        }

        RequestManagers.getGlideRequestManager(ZodiacApp.instance.applicationContext)
                .load(data)
                .listener(object : DrawableRequestListener() {

                    override fun onLoadFailed() {
                        failure()
                    }

                    override fun onResourceReady() {
                        success()
                    }

                })
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .fallback(placeholderResId)
                .into(view)

    }

    /**
     * Creates the "avatar" folder under filesDir on first use. mkdir creates only that last
     * folder.
     */
    private fun getAvatarDirectory(): File {
        return File(ZodiacApp.instance.filesDir, "avatar/")
                .also { if (!it.exists()) it.mkdir() }
    }

    /**
     * The file name comes from the Facebook id. With no id stored, the string template gives the
     * name "null.jpeg".
     */
    private fun facebookAvatarFile(): File = File(getAvatarDirectory(), "${getFacebookId()}.jpeg")

    /**
     * The custom avatar file is named after the advertising id, so it also depends on the
     * advertising id having been fetched.
     */
    private fun customAvatarFile(): File = File(getAvatarDirectory(), "${getAdvertisingId()}.jpeg")

    /**
     * Copies the Facebook picture into the local avatar file. A null URL or any network or file
     * error throws, and the exception ends the run without logging.
     */
    private object AvatarDownloader : Runnable {

        override fun run() {
            try {
                URL(buildFacebookAvatarUrl()).openStream().use { inputStream ->
                    facebookAvatarFile().apply {
                        delete()
                        FileOutputStream(this).use { outputStream ->
                            inputStream.copyTo(outputStream)
                        }
                    }
                }
            } catch (e: Exception) {
                return
            }
        }

    }

    /**
     * Stores the fetched id even when it is null, replacing any earlier value, and logs the null
     * case. Any exception is logged and leaves the stored id as it was.
     */
    private object AdvertisingIdFetcher : Runnable {

        override fun run() {

            try {

                val gaid = AdvertisingIdClient.getAdvertisingIdInfo(ZodiacApp.instance.applicationContext).id

                saveAdvertisingId(gaid)

                if (gaid == null) {
                    Analytics.logException(IllegalStateException("null advertising id"))
                }
            }

            catch (e: Exception) {
                Analytics.logException(e)
            }

        }

    }

    /**
     * Without a valid token nothing is downloaded. Otherwise the copy runs on a new thread pool,
     * and the caller is not told when it finishes.
     */
    fun downloadAvatar() {
        if (!hasValidToken()) {
            return
        }
        Executors.newCachedThreadPool().execute(AvatarDownloader)
    }

    /**
     * A null bitmap is ignored. The bitmap is written as JPEG at quality 85. setAvatar(CUSTOM)
     * then stores a null URL, which makes ensureCustomAvatarUrl start a new upload instead of
     * keeping the old URL.
     */
    fun saveCustomAvatar(bitmap: Bitmap?) {
        if (bitmap == null) {
            return
        }
        customAvatarFile().apply {
            delete()
            FileOutputStream(this).use { stream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream)
            }
        }
        setAvatar(AvatarType.CUSTOM)
        ensureCustomAvatarUrl()
    }

    /**
     * Acts only for a CUSTOM avatar that has no URL yet. The upload callback stores the returned
     * URL and then sends it to the server through clientInfo.uploadAvatar.
     */
    fun ensureCustomAvatarUrl() {
        if (loadAvatarType() != AvatarType.CUSTOM) {
            return
        }
        if (loadAvatarUrl() != null) {
            return
        }
        StorageUploader.uploadAvatar(customAvatarFile(), {
            setAvatar(AvatarType.CUSTOM, it)
            ZodiacApp.api.clientInfo.uploadAvatar()
        })
    }

    /**
     * Sends an empty display name for users without a name and "" for a missing avatar URL.
     */
    fun buildUser(): User {

        return User(
                getDisplayName(false),
                getAvatarUrl() ?: "",
                getGender(),
                UserPrefs.zodiac,
                FcmTopicManager.token,
                getAdvertisingId()
        )

    }

    /**
     * Groups the three server posts. Each one reads the profile through the outer object's getters
     * at the moment it is called.
     */
    class UserDataUploader {

        // Retries every 10 seconds while the advertising id, push token or install referrer is still missing
        fun uploadUserData(retries: Int = 5) {

            // Each missing value schedules a new call 10000 ms later with retries minus one and
            // ends this attempt. With the default of 5 there are at most six attempts, spread over
            // about 50 seconds, before the failure is logged. The checks stop at the first missing
            // value.
            val gaid = getAdvertisingId() ?: run {
                if (retries > 0) {
                    AppUtils.postDelayed(10000) {
                        uploadUserData(retries - 1)
                    }
                } else {
                    Analytics.logException(IllegalStateException("fail to collect user data after 5 tries still miss gaid"))
                }
                return
            }

            val firebase = FcmTopicManager.token ?: run {
                if (retries > 0) {
                    AppUtils.postDelayed(10000) {
                        uploadUserData(retries - 1)
                    }
                } else {
                    Analytics.logException(IllegalStateException("fail to collect user data after 5 tries still miss firebase token"))
                }
                return
            }

            val referrer = getInstallReferrer() ?: run {
                if (retries > 0) {
                    AppUtils.postDelayed(10000) {
                        uploadUserData(retries - 1)
                    }
                } else {
                    Analytics.logException(IllegalStateException("fail to collect user data after 5 tries still miss install referrer"))
                }
                return
            }

            // Sent as the zone id plus its short standard-time name (style 0), for example
            // "Europe/Berlin CET".
            val localTimeZone = TimeZone.getDefault()
            // The display birthday is sent as yyyy/MM/dd, for example "03/05/1990" becomes
            // "1990/03/05". With no birthday it is sent as "".
            val birthday = getBirthday()?.let {
                try {
                    SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(it)
                } catch (e: Exception) {
                    ""
                }
            } ?: ""

            // The age comes from the private birthday while the birthday field comes from the
            // display copy, so a hidden birthday still sends an age. The two day counts are the
            // set sizes minus one, for example 3 entries send "2".
            val params = mapOf(
                    "id" to (getUserId() ?: ""),
                    "name" to getDisplayName(false),
                    "zodiac" to UserPrefs.keyOfZodiac,
                    "gender" to getGenderKey(),
                    "birthday" to birthday,
                    "age" to getAge().toString(),
                    "email" to RatingPrefs.getFeedbackEmail(),
                    "avatar" to (getAvatarUrl() ?: ""),
                    "timezone" to "${localTimeZone.id} ${localTimeZone.getDisplayName(false, 0)}",
                    "app_package" to ZodiacApp.instance.applicationContext.packageName,
                    "app_version" to ZodiacApp.versionCode,
                    "device_brand" to Build.BRAND,
                    "device_model" to Build.MODEL,
                    "os_version" to "Android ${Build.VERSION.RELEASE}",
                    "open_count" to AppPrefs.instance.appOpenCount.toString(),
                    "open_days_count" to (AppPrefs.instance.openDays!!.size - 1).toString(),
                    "read_count" to UserPrefs.articleViewCount.toString(),
                    "read_days_count" to (UserPrefs.articleViewDays!!.size - 1).toString(),
                    "rating_score" to RatingPrefs.getRatingScore().toString(),
                    "firebase_token" to firebase,
                    "facebook_id" to (getFacebookId() ?: ""),
                    "device_id" to gaid,
                    "install_referrer" to referrer
            )

            // UserCreateCallback stores the id that the server returns.
            ZodiacApp.api.post("/user/statistics", params, UserCreateCallback)

        }

        /**
         * Without a user id from the server or an avatar URL, nothing is sent.
         */
        fun uploadAvatar() {

            val userId = getUserId() ?: return
            val avatarUrl = getAvatarUrl() ?: return

            val params = mapOf(
                    "id" to userId,
                    "avatar" to avatarUrl
            )

            ZodiacApp.api.post("/user/avatar", params, AvatarUploadCallback)

        }

        /**
         * Needs both a user id from the server and a valid Facebook token. Otherwise it returns
         * without posting.
         */
        fun uploadFacebookUser() {

            val userId = getUserId() ?: return

            if (!hasValidToken()) {
                return
            }

            val birthday = getBirthday()?.let {
                try {
                    SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(it)
                } catch (e: Exception) {
                    ""
                }
            } ?: ""

            val params = mapOf(
                    "id" to userId,
                    "name" to getDisplayName(false),
                    "gender" to getGenderKey(),
                    "birthday" to birthday,
                    "age" to getAge().toString(),
                    "avatar" to (getAvatarUrl() ?: ""),
                    "facebook_id" to (getFacebookId() ?: "")
            )

            ZodiacApp.api.post("/user/facebook", params, FacebookUploadCallback)

        }

        /**
         * Any status other than SUCC is ignored. A content that is not JSON or has no "id" is
         * logged together with the raw content, and no state changes.
         */
        private object UserCreateCallback : (ApiResponses.Response) -> kotlin.Unit {

            override fun invoke(p1: ApiResponses.Response) {

                if (p1.status != ApiResponses.ErrorCode.SUCC) return

                val userId = try {
                    JSONObject(p1.content).getString("id")
                } catch (e: Exception) {
                    Analytics.logException(IllegalStateException("invalid json: ${p1.content}"))
                    return
                }

                setUserId(userId)
                // The synced account turns on the personal tab's sync mark.
                ZodiacApp.syncAccount = userId
                // Posts a ProfileRefreshEvent once the new id is stored, so subscribers read the
                // updated profile.
                EventBus.getDefault().post(ProfileRefreshEvent())

            }

        }

        /**
         * Only the FAIL status is logged. Any other status passes without action.
         */
        private object AvatarUploadCallback : (ApiResponses.Response) -> kotlin.Unit {

            override fun invoke(p1: ApiResponses.Response) {

                if (p1.status == ApiResponses.ErrorCode.FAIL) {
                    Analytics.logException(RuntimeException(p1.content))
                }

            }

        }

        /**
         * As for the avatar upload, only FAIL is logged, with the response content.
         */
        private object FacebookUploadCallback : (ApiResponses.Response) -> kotlin.Unit {

            override fun invoke(p1: ApiResponses.Response) {

                if (p1.status == ApiResponses.ErrorCode.FAIL) {
                    Analytics.logException(RuntimeException(p1.content))
                }

            }

        }

    }

    /**
     * Both conditions are needed: group 801 with 6 open-day entries gives true, while group 800,
     * or only 5 entries, gives false.
     */
    fun shouldShowRating(): Boolean {
        if (UserPrefs.group > 800 && AppPrefs.instance.openDays!!.size > 5) {
            return true
        }
        return false
    }

    /**
     * Kotlin's % keeps the sign of the dividend, so a negative odd group gives -1 and returns
     * false.
     */
    fun isOddSession(): Boolean = UserPrefs.group % 2 == 1

}
