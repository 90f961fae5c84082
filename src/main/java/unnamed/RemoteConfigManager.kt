/*
 * Caches a fixed set of Firebase Remote Config values in a private SharedPreferences file and
 * serves them as typed reads. fetchRemoteConfig checks DEFAULTS, then fetches and activates the
 * remote values. It copies each key whose lowercased name exists remotely into prefs, picking the
 * put method from the type of that key's default. getBoolean and getLong read those prefs, fall
 * back to DEFAULTS until a fetch has stored a value, and log errors instead of throwing.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.mivelor.zodiac.ZodiacApp
import java.util.Locale

object RemoteConfigManager {
    /**
     * Each default's type decides how the remote value is stored and which getter accepts the key;
     * e.g. SYSTEM_MIN_SDK_VERSION holds an Int, so it is stored with putLong and must be read with
     * getLong.
     */
    private val DEFAULTS = mapOf(
        RemoteConfigKey.AD_ARTICLE_CARD_ENABLE to false,
        RemoteConfigKey.AD_ARTICLE_EXIT_ENABLE to true,
        RemoteConfigKey.AD_HOROSCOPE_ENABLE to true,
        RemoteConfigKey.AD_MODULE_EXIT_ENABLE to false,
        RemoteConfigKey.AD_SPLASH_ENABLE to true,
        RemoteConfigKey.SYSTEM_MIN_SDK_VERSION to 24,
    )

    @Suppress("EnumEntryName")
    enum class RemoteConfigKey {
        AD_ARTICLE_CARD_ENABLE,
        AD_ARTICLE_EXIT_ENABLE,
        AD_HOROSCOPE_ENABLE,
        AD_MODULE_EXIT_ENABLE,
        AD_SPLASH_ENABLE,
        SYSTEM_MIN_SDK_VERSION
    }

    /**
     * Looked up on every access rather than held, so ZodiacApp.instance must be set before the
     * first read or write.
     */
    private val prefs: SharedPreferences
        get() = ZodiacApp.instance.applicationContext.getSharedPreferences("remote_config_prefs", Context.MODE_PRIVATE)

    /**
     * For example, AD_SPLASH_ENABLE maps to "remote_config_ad_splash_enable".
     */
    private fun getPrefKey(key: RemoteConfigKey): String {
        return "remote_config_${key.name.lowercase(Locale.ROOT)}"
    }

    /**
     * A key with no default falls back to false. A key whose default is not a Boolean, such as
     * SYSTEM_MIN_SDK_VERSION, makes the check throw; the exception is logged and false is
     * returned.
     */
    fun getBoolean(key: RemoteConfigKey): Boolean {
        var value = false
        try {
            val defaultValue = DEFAULTS[key] ?: false
            if (defaultValue is Boolean) {
                value = prefs.getBoolean(getPrefKey(key), defaultValue)
            } else {
                throw IllegalArgumentException("try to get boolean value with a non-boolean key")
            }
        } catch (t: Exception) {
            Analytics.logException(t)
        }

        return value
    }

    /**
     * Int and Long defaults are both read with getLong, matching how fetchRemoteConfig stores
     * them; e.g. SYSTEM_MIN_SDK_VERSION returns 24 until a fetch has stored another value. Any
     * other default type is logged and 0 is returned.
     */
    fun getLong(key: RemoteConfigKey): Long {
        var value: Long = 0
        try {
            val defaultValue = DEFAULTS[key] ?: 0L
            if (defaultValue is Int) {
                value = prefs.getLong(getPrefKey(key), defaultValue.toLong())
            } else if (defaultValue is Long) {
                value = prefs.getLong(getPrefKey(key), defaultValue.toLong())
            } else {
                throw IllegalArgumentException("try to get long value with a non-long key")
            }
        } catch (t: Exception) {
            Analytics.logException(t)
        }

        return value
    }

    private fun putString(key: RemoteConfigKey, value: String) {
        prefs.edit().putString(getPrefKey(key), value).apply()
    }

    private fun putBoolean(key: RemoteConfigKey, value: Boolean) {
        prefs.edit().putBoolean(getPrefKey(key), value).apply()
    }

    private fun putLong(key: RemoteConfigKey, value: Long) {
        prefs.edit().putLong(getPrefKey(key), value).apply()
    }

    /**
     * SharedPreferences has no double type, so the value is narrowed to a float before it is
     * stored.
     */
    private fun putDouble(key: RemoteConfigKey, value: Double) {
        prefs.edit().putFloat(getPrefKey(key), value.toFloat()).apply()
    }

    /**
     * Only logs and never throws: each key without a default, or with a default of an unsupported
     * type, produces one logged IllegalStateException.
     */
    private fun validateDefaults() {
        for (key in RemoteConfigKey.values()) {
            if (key in DEFAULTS) {
                val defaultValue = DEFAULTS[key]
                val isValidDefault = (defaultValue is Boolean
                        || defaultValue is Long
                        || defaultValue is Int
                        || defaultValue is Double
                        || defaultValue is Float
                        || defaultValue is String)
                if (!isValidDefault) {
                    Analytics.logException(IllegalStateException("unsupported type of default value: $key -> ${DEFAULTS[key]}"))
                }
            } else {
                Analytics.logException(IllegalStateException("$key does not have default value"))
            }
        }
    }

    fun fetchRemoteConfig() {
        try {
            validateDefaults()

            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            // A fetch reuses the cached config if the last fetch was less than 86400 seconds ago.
            firebaseRemoteConfig.setConfigSettings(
                FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(86400)
                    .build()
            )

            firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // An empty prefix matches every key, so this is the full set of keys in the
                    // activated config.
                    val remoteKeys = firebaseRemoteConfig.getKeysByPrefix("")
                    RemoteConfigKey.values().forEach { key ->
                        if (remoteKeys.contains(key.name.lowercase(Locale.ROOT))) {
                            try {
                                // The remote name is the lowercased enum name, e.g.
                                // "ad_splash_enable"; a failed conversion for one key is logged
                                // and does not stop the remaining keys.
                                val value = firebaseRemoteConfig.getValue(key.name.lowercase(Locale.ROOT))
                                val defaultValue = DEFAULTS[key]
                                // A default of any other type, or no default at all, matches no
                                // branch, so nothing is stored for that key.
                                when  {
                                    defaultValue is Boolean -> putBoolean(key, value.asBoolean())
                                    defaultValue is Long || defaultValue is Int -> putLong(key, value.asLong())
                                    defaultValue is Double || defaultValue is Float -> putDouble(key, value.asDouble())
                                    defaultValue is String -> putString(key, value.asString())
                                }
                            } catch (t: Exception) {
                                Analytics.logException(t)
                            }
                        } else {
                            Analytics.logException(IllegalStateException("$key is not defined remotely"))
                        }
                    }
                }
            }
        } catch (t: Exception) {
            Analytics.logException(t)
        }
    }
}
