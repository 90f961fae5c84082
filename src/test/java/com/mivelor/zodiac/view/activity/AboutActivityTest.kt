/*
 * Robolectric tests of the About screen: the version line, the privacy link, the newer-version
 * offer, and the toast when nothing can open the privacy link. The newer version lives in
 * ZodiacApp.newerVersion, which UpdateCheckListener sets, and a screen built after the check shows
 * it.
 */
package com.mivelor.zodiac.view.activity

import android.content.Intent
import android.view.View
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import com.mivelor.zodiac.ZodiacApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.PersonalFragmentTest.Companion.open
import unnamed.PersonalFragmentTest.Companion.personalTab
import unnamed.PersonalFragmentTest.Companion.startMain
import unnamed.PersonalFragmentTest.Companion.text
import unnamed.UpdateCheckListener

class AboutActivityTest : AppTest() {

    @Test
    fun aboutShowsTheVersionAndOpensThePrivacyAndStorePages() {
        TestSupport.returningUser()
        val main = startMain()
        // The screen is opened from the personal tab's About entry, the way a user reaches it.
        val about = open(main, personalTab(main).findViewById(R.id.txt_about), AboutActivity::class.java)
        assertEquals(about.getString(R.string.about_version, ZodiacApp.versionName), text(about.window.decorView, R.id.about_version))
        // No update check has reported anything yet, so the newer-version row is hidden.
        assertFalse(about.findViewById<View>(R.id.about_newer_version_layout).isShown)

        about.findViewById<View>(R.id.about_privacy).performClick()
        val privacy = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertEquals("https://www.app.example/privacy/policy", privacy.dataString)

        // the store reports a newer version: the next visit offers the store page
        UpdateCheckListener().onChecked("9.9.9", true)
        // A new screen, built after the check, shows the stored version.
        val later = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals(later.getString(R.string.newer_version, "9.9.9"), text(later.window.decorView, R.id.about_newer_version_text))
        later.findViewById<View>(R.id.about_newer_version_button).performClick()
        assertEquals("market://details?id=${later.packageName}", shadowOf(later).nextStartedActivity.dataString)
        // ZodiacApp.newerVersion outlives the test; clearing it keeps later About screens from
        // offering the update.
        UpdateCheckListener().onChecked(null, false)
    }

    @Test
    fun privacyPageWithoutABrowserToasts() {
        TestSupport.returningUser()
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // With activity checking on, starting an intent that no installed activity resolves fails,
        // as it does on a device without a browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        about.findViewById<View>(R.id.about_privacy).performClick()
        assertEquals(about.getString(R.string.privacy_open_failed), ShadowToast.getTextOfLatestToast())
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false)
    }
}
