/*
 * Shows the zodiac picker for both a first-time choice and a later change of sign, and
 * AppPrefs.isZodiacChosen tells the two cases apart. onResume sizes each sign's name and icon
 * views by resource name and gives every icon a ZodiacIconClickListener. That listener calls back
 * through onZodiacClicked into handleZodiacChoice. A choice is read from the icon's tag and stored
 * in UserPrefs.zodiac, and the handler then either announces the change or, on first use, opens
 * MainActivity.
 */
package com.mivelor.zodiac.view.activity

import android.os.Bundle
import android.view.View
import com.mivelor.zodiac.R
import unnamed.Analytics
import unnamed.AppPrefs
import unnamed.AppUtils
import org.greenrobot.eventbus.EventBus
import unnamed.ThemedArticleActivity
import unnamed.ToastCache
import unnamed.UserPrefs
import unnamed.Zodiac
import java.util.Locale
import java.util.concurrent.Executors

class ZodiacActivity :  ThemedArticleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zodiac)
        setTitleRes(R.string.zodiac_title)
        // The action button is shown only after a sign has been chosen.
        setActionButtonVisibility(AppPrefs.instance.isZodiacChosen, false)
        if (!AppPrefs.instance.isZodiacChosen) {
            // On first use only, the titlebar background download runs on a new cached thread
            // pool, so onCreate does not wait for it.
            val pool = Executors.newCachedThreadPool()
            pool.execute(TitlebarBackgroundLoader)
        }
    }

    override fun onResume() {
        super.onResume()
        for (zodiac in Zodiac.values()) {
            // Resource names come from the constant's lowercase name: a constant X maps to ids
            // zodiac_x_name and zodiac_x_icon, and ?.apply skips any lookup that returns null.
            val zodiacId = zodiac.name.toLowerCase(Locale.ROOT)
            findViewById<View>(AppUtils.getResourceId("zodiac_${zodiacId}_name", "id"))?.apply {
                AppUtils.setMargins(this, top = densityUnit * 4)
            }
            findViewById<View>(AppUtils.getResourceId("zodiac_${zodiacId}_icon", "id"))?.apply {
                AppUtils.setSize(this, width = densityUnit * 56, height = densityUnit * 56)
                setOnClickListener(ZodiacIconClickListener(this, this@ZodiacActivity))
            }
        }
        // Rows zodiac_row_1 to zodiac_row_4 each get a top margin of 24 density units.
        for (row in 1..4) {
            findViewById<View>(AppUtils.getResourceId("zodiac_row_$row", "id"))?.apply {
                val add = densityUnit * 24
                AppUtils.setMargins(this, top = add)
            }
        }
    }

    /**
     * The tag, uppercased, must equal a Zodiac constant name, or valueOf throws
     * IllegalArgumentException. Picking the stored sign again changes nothing. A new sign is
     * stored, appState.analytics is reset and a ToastCache is posted on the default EventBus. On
     * first use the flag is set before the sign is stored, the session is refreshed only if
     * appState is initialized, and MainActivity is opened. Both paths end in
     * overrideSlideTransition.
     */
    private fun handleZodiacChoice(view: View) {
        val tagName = view.tag.toString().uppercase(Locale.ROOT)
        val choice = Zodiac.valueOf(tagName)
        if (AppPrefs.instance.isZodiacChosen) {
            if (choice != UserPrefs.zodiac) {
                UserPrefs.zodiac = choice
                appState.analytics.reset()
                EventBus.getDefault().post(ToastCache())
            }
        } else {
            // First use
            AppPrefs.instance.isZodiacChosen = true
            UserPrefs.zodiac = choice
            if (appState.initialized) AppUtils.refreshSession()
            navigateTo(MainActivity::class.java)
        }
        overrideSlideTransition()
    }

    override fun onBackPressed() {
        // The abandon event is logged only when leaving before any sign has been chosen.
        if (!AppPrefs.instance.isZodiacChosen) Analytics.logEvent("action_choose_zodiac_abandon")
        overrideSlideTransition()
    }

    /**
     * onZodiacClicked is the entry point ZodiacIconClickListener uses to reach the private
     * handleZodiacChoice.
     */
    companion object {
        // Zodiac icon click event
        fun onZodiacClicked(self: ZodiacActivity, view: View) = self.handleZodiacChoice(view)
    }
}
