/*
 * Tests the profile screen opened from device-1's personal tab. It covers editing the name, gender
 * and birthday and seeing them kept on a new profile screen and on the personal tab, limiting the
 * date picker to February's days, refusing a blank name or a blank custom gender, and cropping a
 * picked image into a square avatar that is saved and uploaded. openProfile sets main and page,
 * which later assertions read, and editName and button drive the inline name editor and the dialog
 * buttons. Results are checked on screen, through ImageLoader and through the test backend's
 * UserApi.
 */
package com.mivelor.zodiac.view.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import backend.UserApi
import com.mivelor.zodiac.AppTest
import com.mivelor.zodiac.R
import com.mivelor.zodiac.TestSupport
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import org.robolectric.shadows.ShadowToast
import unnamed.Gender
import unnamed.ImageLoader
import unnamed.PersonalFragmentTest.Companion.device
import unnamed.PersonalFragmentTest.Companion.mainController
import unnamed.PersonalFragmentTest.Companion.open
import unnamed.PersonalFragmentTest.Companion.personalTab
import unnamed.PersonalFragmentTest.Companion.startMain
import unnamed.PersonalFragmentTest.Companion.text

class ProfileActivityTest : AppTest() {

    /**
     * main and page are assigned by openProfile, so each test opens the profile before using them.
     */
    private lateinit var main: MainActivity
    private lateinit var page: View

    @Before
    fun returningDevice() {
        device("device-1")
    }

    private fun openProfile(): ProfileActivity {
        main = startMain()
        page = personalTab(main)
        return open(main, page.findViewById(R.id.txt_profile), ProfileActivity::class.java)
    }

    private fun editName(profile: ProfileActivity, name: String) {
        profile.findViewById<View>(R.id.profile_name).performClick()
        val edit = profile.findViewById<EditText>(R.id.profile_name_edit)
        edit.setText(name)
        // The keyboard's done action commits the edited name, as pressing done on a real keyboard
        // would.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    private fun button(dialog: Dialog, label: String): View {
        // Depth-first search for the first TextView whose text equals the label; dialog buttons
        // match because they are TextViews.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == label) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(dialog.window!!.decorView)!!
    }

    @Test
    fun nameGenderAndBirthdayAreSavedAndShown() {
        val profile = openProfile()
        // The completion hint is shown while name, gender and birthday are unset.
        assertTrue(profile.findViewById<View>(R.id.profile_complete_hint).isShown)
        // The name is typed with spaces around it, and the shown name has them trimmed.
        editName(profile, "  Mira ")
        assertEquals("Mira", text(profile.window.decorView, R.id.profile_name_text))

        profile.findViewById<View>(R.id.profile_gender).performClick()
        profile.findViewById<View>(R.id.profile_radio_female).performClick()
        // Runs the looper 300 ms forward so the gender dialog has closed before its visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals("Female", text(profile.window.decorView, R.id.profile_gender_text))
        assertFalse(profile.findViewById<View>(R.id.profile_gender_dialog).isShown)

        profile.findViewById<View>(R.id.profile_birthday).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Lets the picker dialog finish setting up before its wheels are changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        dialog.findViewById<NumberPicker>(R.id.date_picker_year).value = 1 // 36 years ago
        // The month wheel counts from 1: the value 3 is expected to give March, which is
        // Calendar.MARCH (index 2) below.
        dialog.findViewById<NumberPicker>(R.id.date_picker_month).value = 3
        dialog.findViewById<NumberPicker>(R.id.date_picker_day).value = 15
        button(dialog, "OK").performClick()
        val birthday = Calendar.getInstance().apply { set(get(Calendar.YEAR) - 36, Calendar.MARCH, 15) }.time
        // Formats the expected date with the pattern and locale the screen is expected to use, so
        // the check does not depend on the current year.
        val shown = SimpleDateFormat("MMM/d/yyyy", Locale.getDefault()).format(birthday)
        assertEquals(shown, text(profile.window.decorView, R.id.profile_birthday_text))
        // The hint is hidden once name, gender and birthday are all set.
        assertFalse(profile.findViewById<View>(R.id.profile_complete_hint).isShown)

        // kept: a new profile screen and the personal tab show them
        val again = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        assertEquals("Mira", text(again.window.decorView, R.id.profile_name_text))
        assertEquals("Female", text(again.window.decorView, R.id.profile_gender_text))
        assertEquals(shown, text(again.window.decorView, R.id.profile_birthday_text))
        // The gender is also readable through ImageLoader, outside the profile screen.
        assertEquals(Gender.FEMALE, ImageLoader.getGender())
        // Pausing and resuming the main screen makes the personal tab show the new name when it
        // resumes.
        mainController.pause().resume()  // back on the main screen
        assertEquals("Mira", text(page, R.id.personal_name))
        assertFalse(page.findViewById<View>(R.id.personal_profile_progress_badge).isShown)
    }

    @Test
    fun birthdayInFebruaryOffersOnlyFebruarysDays() {
        val profile = openProfile()
        // The picker is opened twice: once to set the date and once to read its day range.
        fun openPicker(): Dialog {
            profile.findViewById<View>(R.id.profile_birthday).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            return ShadowDialog.getLatestDialog()
        }
        val dialog = openPicker()
        dialog.findViewById<NumberPicker>(R.id.date_picker_year).value = 1 // 36 years ago
        // Month value 2 is February on the 1-based month wheel.
        dialog.findViewById<NumberPicker>(R.id.date_picker_month).value = 2
        dialog.findViewById<NumberPicker>(R.id.date_picker_day).value = 10
        button(dialog, "OK").performClick()
        // opened again on that February, the day wheel ends at February's last day
        val year = Calendar.getInstance().get(Calendar.YEAR) - 36
        // The last day of February in that year: 29 in a leap year, 28 otherwise.
        val last = Calendar.getInstance().apply { set(year, Calendar.FEBRUARY, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
        // Opened again on the stored February, the day wheel's maximum matches that month's
        // length.
        assertEquals(last, openPicker().findViewById<NumberPicker>(R.id.date_picker_day).maxValue)
    }

    @Test
    fun blankNameAndBlankCustomGenderAreRefused() {
        val profile = openProfile()
        editName(profile, "Mira")
        // A blank entry does not keep the earlier name: the row falls back to the "User # " label
        // and no name is stored.
        editName(profile, "   ")
        assertTrue(text(profile.window.decorView, R.id.profile_name_text).startsWith("User # "))
        assertFalse(ImageLoader.hasUserName())

        profile.findViewById<View>(R.id.profile_gender).performClick()
        profile.findViewById<View>(R.id.profile_radio_custom).performClick()
        profile.findViewById<EditText>(R.id.profile_gender_input).setText("  ")
        profile.findViewById<View>(R.id.profile_gender_dialog_save).performClick()
        assertEquals(profile.getString(R.string.g_gender_empty), ShadowToast.getTextOfLatestToast())
        // The gender dialog stays open after the refusal, and the stored gender stays UNKNOWN.
        assertTrue(profile.findViewById<View>(R.id.profile_gender_dialog).isShown)
        assertEquals(Gender.UNKNOWN, ImageLoader.getGender())
    }

    @Test
    fun pickedImageIsCroppedSavedAsAvatarAndUploaded() {
        val profile = openProfile()
        // the app's start registers this device with the server (retried until the id is known)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // Waits until registration has produced a user id before the avatar is picked.
        TestSupport.waitUntil { ImageLoader.getUserId() != null }

        profile.findViewById<View>(R.id.profile_avatar_layout).performClick()
        // Tapping the avatar starts a pick activity for a result; the test answers it below.
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picked = File(profile.cacheDir, "picked.png")
        // The picked image is 400 by 300, not square, so the square check below shows that
        // cropping took place.
        FileOutputStream(picked).use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Delivers the file as the picker's result, which makes the profile start the crop screen.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        val crop = Robolectric.buildActivity(ImageCropActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        // The save button is tapped only after the crop widget has loaded the image.
        TestSupport.waitUntil { crop.findViewById<ImageView>(R.id.image_crop_widget).drawable != null }
        crop.findViewById<View>(R.id.image_crop_save).performClick()
        assertTrue(crop.isFinishing)

        // The avatar is written as a JPEG under filesDir/avatar and named by the device id.
        val avatar = BitmapFactory.decodeFile(File(profile.filesDir, "avatar/device-1.jpeg").path)
        assertEquals(avatar.width, avatar.height)
        val url = ImageLoader.getAvatarUrl()!!
        assertTrue(url.startsWith("gs://user/avatar/"))
        // A file exists under the storage directory in filesDir at the path the URL names once its
        // scheme is removed.
        assertTrue(File(profile.filesDir, "firebase-storage/storage-bucket.example/" + url.removePrefix("gs://")).isFile)
        // The backend's user record gets the same avatar URL later, so it is waited for.
        TestSupport.waitUntil { UserApi.of(TestSupport.backend).user("device-1")?.get("avatar")?.asString == url }
    }
}
