/*
 * Shows and edits a user profile with avatar, name, gender and birthday, plus a Facebook login or
 * logout section. All profile values are read from and written to ImageLoader, and the update
 * methods reread them and push them into the views. The name is edited inline by swapping a text
 * view for an edit field, tracked by nameEditing, and gender is chosen in an overlay dialog,
 * tracked by genderDialogShown. overrideSlideTransition reads both flags to close whichever is
 * open first. onActivityResult routes results to the Facebook CallbackManager and sends picked
 * images on to ImageCropActivity.
 */
package com.mivelor.zodiac.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Toast

import com.facebook.login.LoginManager
import com.mivelor.zodiac.R
import com.mivelor.zodiac.view.custom.ImeDetectiveEditText
import com.mivelor.zodiac.view.custom.typeface.RegularTextView

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Locale

import unnamed.ImageLoader
import unnamed.Analytics
import unnamed.AppUtils
import com.facebook.CallbackManager
import unnamed.DatePickerView
import unnamed.KeyboardVisibilityDetector
import unnamed.FontProvider
import unnamed.Gender
import unnamed.FacebookLoginCallback
import unnamed.ThemedArticleActivity
import unnamed.fadeIn
import unnamed.fadeOut

class ProfileActivity: ThemedArticleActivity() {

    companion object {}

    /**
     * True while the inline name editor is open; showNameEditor and finishNameEdit check it so
     * each runs only once per edit.
     */
    private var nameEditing = false
    /**
     * Set by showGenderDialog and cleared by hideGenderDialog, so overrideSlideTransition can
     * close the dialog instead of leaving the screen.
     */
    private var genderDialogShown = false

    /**
     * The same manager is passed to registerCallback at login and fed results in onActivityResult;
     * the login callback only fires through that forwarding.
     */
    private val callbackManager = CallbackManager.Factory.create()

    // Docks the gender dialog to the top or centers it again
    private val genderDialogListener = object : KeyboardVisibilityDetector() {
        // The existing rule is removed before the new one is added, because CENTER_IN_PARENT and
        // ALIGN_PARENT_TOP would otherwise both apply to the vertical position. Reassigning
        // layoutParams triggers a new layout.
        override fun onKeyboardVisibilityChanged(useDocking: Boolean) {
            if(useDocking){
                val layoutParams = findViewById<LinearLayout>(R.id.profile_gender_dialog).layoutParams as RelativeLayout.LayoutParams
                layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                findViewById<LinearLayout>(R.id.profile_gender_dialog).layoutParams = layoutParams
                val offset = resources.getDimension(R.dimen.content_horizontal_margin).toInt()
                AppUtils.setMargins(findViewById<LinearLayout>(R.id.profile_gender_dialog), top = offset)
            }else{
                val layoutParams = findViewById<LinearLayout>(R.id.profile_gender_dialog).layoutParams as RelativeLayout.LayoutParams
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                findViewById<LinearLayout>(R.id.profile_gender_dialog).layoutParams = layoutParams
                // Undocking clears the top margin set while docked, so the centred dialog is not
                // shifted down.
                AppUtils.setMargins(findViewById<LinearLayout>(R.id.profile_gender_dialog), top = 0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        setTitleRes(R.string.title_profile)

        // The hint sits below the status bar plus one content margin; with a status bar of 72 and
        // a margin of 48.5, toInt truncates 120.5 to 120.
        val offset = statusBarHeight + resources.getDimension(R.dimen.content_horizontal_margin)
        AppUtils.setMargins(findViewById<LinearLayout>(R.id.profile_complete_hint), top = offset.toInt())

        findViewById<RelativeLayout>(R.id.profile_avatar_layout).setOnClickListener { openImagePicker() }
        findViewById<RelativeLayout>(R.id.profile_name).setOnClickListener { showNameEditor() }
        findViewById<LinearLayout>(R.id.profile_gender).setOnClickListener { showGenderDialog() }
        findViewById<LinearLayout>(R.id.profile_birthday).setOnClickListener { showBirthdayPickerDialog() }
        // The inputs are set in code, so every word the user types starts capitalised.
        findViewById<ImeDetectiveEditText>(R.id.profile_name_edit).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS

        updateLoginState()

        val rootView = findViewById<RelativeLayout>(R.id.profile_root_view)
        // The root view is watched so the gender dialog moves to the top while the keyboard is
        // open for the custom gender input.
        genderDialogListener.observeKeyboard(rootView)
    }

    override fun onResume() {
        super.onResume()

        // Only the presence of the extra is checked. Because this runs on every resume, the editor
        // reopens after each return while the intent keeps the extra; the nameEditing guard stops
        // a second open. The 300 ms delay lets the screen settle first.
        if(intent?.getStringExtra("enter_mode") != null) {
            AppUtils.postDelayed(300) { showNameEditor() }
        }

        // The edit icon stays hidden and the loading indicator stays shown until showAvatar
        // invokes its completion lambda.
        findViewById<ImageView>(R.id.profile_avatar_edit).run { hide() }
        findViewById<LinearLayout>(R.id.profile_avatar_loading).run { show() }
        ImageLoader.showAvatar(findViewById<CircleImageView>(R.id.profile_avatar_icon)) {
            findViewById<ImageView>(R.id.profile_avatar_edit).run { show() }
            findViewById<LinearLayout>(R.id.profile_avatar_loading).run { hide() }
        }
    }

    /**
     * Chooses between the login and logout sections from ImageLoader.hasValidToken and wires the
     * matching button. It then refreshes the completion hint, row sizes and all three text fields.
     * Both a finished logout and a successful login call it again to redraw the screen.
     */
    private fun updateLoginState() {
        val loginManager = LoginManager.getInstance()
        if(ImageLoader.hasValidToken()){
            findViewById<RelativeLayout>(R.id.profile_login_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.profile_logout_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.profile_logout_button).setOnClickListener {
                // The click listener is cleared at once, so repeated taps during the one-second
                // spinner cannot start a second logout.
                findViewById<LinearLayout>(R.id.profile_logout_button).setOnClickListener(null)
                findViewById<ImageView>(R.id.profile_logout_spinner).run {
                    startAnimation(AnimationUtils.loadAnimation(this@ProfileActivity, R.anim.anim_loading_spinner))
                    visibility = View.VISIBLE
                }
                AppUtils.postDelayed(1000) {
                    findViewById<ImageView>(R.id.profile_logout_spinner).run {
                        clearAnimation()
                        visibility = View.INVISIBLE
                    }
                    // Facebook is logged out and the stored profile reset before updateLoginState
                    // runs, so hasValidToken now fails and the login section appears. The avatar
                    // is then reloaded without a completion callback.
                    loginManager.logOut()
                    ImageLoader.reset()
                    updateLoginState()
                    ImageLoader.showAvatar(findViewById<CircleImageView>(R.id.profile_avatar_icon))
                }
            }
        }else{
            findViewById<RelativeLayout>(R.id.profile_login_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.profile_logout_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.profile_login_button).setOnClickListener {
                // The callback is registered on every tap. The first lambda redraws the screen and
                // uploads the Facebook user, the middle one is empty, and the third shows a
                // failure toast.
                loginManager.registerCallback(callbackManager, FacebookLoginCallback(
                    {
                        updateLoginState()
                        appState.clientInfo.uploadFacebookUser()
                    },
                    {}, {
                        Toast.makeText(this@ProfileActivity, getString(R.string.fb_login_failed), Toast.LENGTH_LONG).show()
                    }
                ))
                // Requests read access to gender and birthday in addition to the default login
                // permissions.
                loginManager.logInWithReadPermissions(this@ProfileActivity, listOf("user_gender", "user_birthday"))
            }
        }

        updateCompleteHint()

        // With a densityUnit of 3, narrow screens get 56 × 3 = 168 and others 64 × 3 = 192,
        // applied to the name, gender and birthday rows alike.
        val itemHeight = if (isNarrowScreen) densityUnit * 56 else densityUnit * 64

        AppUtils.setSize(findViewById<RelativeLayout>(R.id.profile_name), height = itemHeight)
        AppUtils.setSize(findViewById<LinearLayout>(R.id.profile_gender), height = itemHeight)
        AppUtils.setSize(findViewById<LinearLayout>(R.id.profile_birthday), height = itemHeight)

        updateNameText()
        updateGenderText()
        updateBirthdayText()
    }

    private fun updateCompleteHint() {
        if(ImageLoader.isProfileComplete()){
            findViewById<LinearLayout>(R.id.profile_complete_hint).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.profile_complete_hint).visibility = View.VISIBLE
        }
    }

    private fun updateNameText() {
        val name = ImageLoader.getDisplayName()
        findViewById<RegularTextView>(R.id.profile_name_text).text = name
        // The edit field gets the same name, so opening the editor starts from the current value.
        findViewById<ImeDetectiveEditText>(R.id.profile_name_edit).setText(name)
    }

    private fun updateGenderText() {
        val gender = ImageLoader.getGender()
        // CUSTOM shows the free text stored separately, and UNKNOWN leaves the field empty.
        findViewById<RegularTextView>(R.id.profile_gender_text).text = when(gender) {
            Gender.MALE -> getString(R.string.g_male)
            Gender.FEMALE -> getString(R.string.g_female)
            Gender.CUSTOM -> ImageLoader.getCustomGender()
            Gender.UNKNOWN -> ""
        }
        // Listeners and fonts on the dialog controls are rebound each time the gender text is
        // refreshed.
        bindGenderOptions()
    }

    private fun updateBirthdayText() {
        val birthdayInt = ImageLoader.getBirthday()
        // DateFormat.format takes either a Date or a Number read as epoch milliseconds. With the
        // pattern MMM/d/yyyy in an English locale, the output looks like Mar/5/1990; a null
        // birthday gives an empty string.
        findViewById<RegularTextView>(R.id.profile_birthday_text).text = if(birthdayInt == null) "" else SimpleDateFormat("MMM/d/yyyy", Locale.getDefault()).format(birthdayInt)
    }

    private fun showNameEditor() {
        if(nameEditing) return
        nameEditing = true

        findViewById<RegularTextView>(R.id.profile_name_text).visibility = View.GONE
        findViewById<ImeDetectiveEditText>(R.id.profile_name_edit).visibility = View.VISIBLE
        findViewById<View>(R.id.profile_name_edit_underline).visibility = View.VISIBLE
        // Any exception from selectAll is swallowed, so the editor still opens without a
        // selection.
        try{
            findViewById<ImeDetectiveEditText>(R.id.profile_name_edit).selectAll()
        }catch(e: Exception) {}
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        findViewById<ImeDetectiveEditText>(R.id.profile_name_edit).requestFocus()
        manager.showSoftInput(findViewById<ImeDetectiveEditText>(R.id.profile_name_edit), InputMethodManager.SHOW_IMPLICIT)

        // The back key is seen here before the keyboard handles it. Returning true consumes it, so
        // one press both ends the edit and keeps the activity open. The listener removes itself
        // first so later back presses behave normally.
        findViewById<ImeDetectiveEditText>(R.id.profile_name_edit).setKeyPreImeListener { keyCode, _ ->
            if(keyCode == KeyEvent.KEYCODE_BACK){
                findViewById<ImeDetectiveEditText>(R.id.profile_name_edit).setKeyPreImeListener(null)
                finishNameEdit()
                true
            }else
                false
        }

        // The keyCode argument is the IME action id; only Done ends the edit.
        findViewById<ImeDetectiveEditText>(R.id.profile_name_edit).setOnEditorActionListener { _, keyCode, _ ->
            if(keyCode == EditorInfo.IME_ACTION_DONE){
                findViewById<ImeDetectiveEditText>(R.id.profile_name_edit).setKeyPreImeListener(null)
                finishNameEdit()
                true
            }else
                false
        }

        // Any touch on the body ends the edit. Returning false leaves the touch unconsumed, and
        // the listener removes itself on first use.
        findViewById<LinearLayout>(R.id.profile_body).setOnTouchListener { _, _ ->
            findViewById<LinearLayout>(R.id.profile_body).setOnTouchListener(null)
            finishNameEdit()
            false
        }
    }

    /**
     * Returns at once when no edit is active, so showGenderDialog, showBirthdayPickerDialog and
     * openImagePicker call it without checking first.
     */
    private fun finishNameEdit() {
        if(!nameEditing) return
        nameEditing = false

        hideKeyboard()
        findViewById<RegularTextView>(R.id.profile_name_text).visibility = View.VISIBLE
        findViewById<RegularTextView>(R.id.profile_name_text).isFocusable = true
        findViewById<ImeDetectiveEditText>(R.id.profile_name_edit).visibility = View.GONE
        findViewById<View>(R.id.profile_name_edit_underline).visibility = View.GONE

        // The input is trimmed: "  Ann " is stored as "Ann", while "   " trims to empty and stores
        // null. updateNameText then shows whatever ImageLoader reports as the display name.
        val name = findViewById<ImeDetectiveEditText>(R.id.profile_name_edit).text.toString().trim()
        if(name.isNotEmpty() && !name.isBlank())
            ImageLoader.setUserName(name)
        else
            ImageLoader.setUserName(null)

        updateNameText()
    }

    /**
     * Clears focus from both text inputs and hides the soft keyboard for each, covering the name
     * editor and the custom gender field.
     */
    private fun hideKeyboard(){
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        findViewById<ImeDetectiveEditText>(R.id.profile_name_edit).clearFocus()
        findViewById<ImeDetectiveEditText>(R.id.profile_gender_input).clearFocus()
        manager.hideSoftInputFromWindow(findViewById<ImeDetectiveEditText>(R.id.profile_name_edit).windowToken, 0)
        manager.hideSoftInputFromWindow(findViewById<ImeDetectiveEditText>(R.id.profile_gender_input).windowToken, 0)
    }

    private fun hideGenderDialog() {
        genderDialogShown = false
        hideKeyboard()
        findViewById<LinearLayout>(R.id.profile_gender_dialog).hide()
        // The scrim layout is hidden only after its fade-out finishes, while the dialog itself
        // disappears at once.
        findViewById<RelativeLayout>(R.id.profile_gender_dialog_layout).fadeOut {
            findViewById<RelativeLayout>(R.id.profile_gender_dialog_layout).hide()
        }
    }

    private fun bindGenderOptions() {
        findViewById<RadioButton>(R.id.profile_radio_female).run {
            typeface = FontProvider.INSTANCE.getTypeface(FontProvider.FontStyle.MEDIUM)
            // Female and male save as soon as they are tapped; the custom input is hidden and
            // emptied first.
            setOnClickListener {
                this@ProfileActivity.findViewById<LinearLayout>(R.id.profile_gender_input_layout).hide()
                this@ProfileActivity.findViewById<ImeDetectiveEditText>(R.id.profile_gender_input).setText("")
                ImageLoader.setGender(Gender.FEMALE)
                saveGender()
            }
        }
        findViewById<RadioButton>(R.id.profile_radio_male).run {
            typeface = FontProvider.INSTANCE.getTypeface(FontProvider.FontStyle.MEDIUM)
            setOnClickListener {
                this@ProfileActivity.findViewById<LinearLayout>(R.id.profile_gender_input_layout).hide()
                this@ProfileActivity.findViewById<ImeDetectiveEditText>(R.id.profile_gender_input).setText("")
                ImageLoader.setGender(Gender.MALE)
                saveGender()
            }
        }
        findViewById<RadioButton>(R.id.profile_radio_custom).run {
            typeface = FontProvider.INSTANCE.getTypeface(FontProvider.FontStyle.MEDIUM)
            // Choosing custom only reveals an empty input; nothing is stored until Save is
            // pressed.
            setOnClickListener {
                this@ProfileActivity.findViewById<LinearLayout>(R.id.profile_gender_input_layout).show()
                this@ProfileActivity.findViewById<ImeDetectiveEditText>(R.id.profile_gender_input).setText("")
            }
        }
        findViewById<LinearLayout>(R.id.profile_gender_dialog_cancel).setOnClickListener {
            hideGenderDialog()
        }
        findViewById<LinearLayout>(R.id.profile_gender_dialog_save).setOnClickListener {
            saveGender()
        }
    }

    /**
     * With custom checked, blank input shows a toast and returns, leaving the dialog open.
     * Otherwise the trimmed text is stored. After 300 ms the gender text, completion hint and
     * avatar refresh and the dialog closes.
     */
    private fun saveGender(){
        if(findViewById<RadioButton>(R.id.profile_radio_custom).isChecked) {
            val gender = findViewById<ImeDetectiveEditText>(R.id.profile_gender_input).text
            if(gender.isNullOrBlank()) {
                Toast.makeText(this@ProfileActivity, getString(R.string.g_gender_empty), Toast.LENGTH_SHORT).show()
                return
            } else
                ImageLoader.setCustomGender(gender.toString().trim())
        }

        AppUtils.postDelayed(300) {
            updateGenderText()
            updateCompleteHint()
            ImageLoader.showAvatar(findViewById<CircleImageView>(R.id.profile_avatar_icon))
            hideGenderDialog()
        }
    }

    /**
     * Ends any name edit first, then shows the dialog with the radio buttons set from the stored
     * gender.
     */
    private fun showGenderDialog() {
        finishNameEdit()
        genderDialogShown = true

        findViewById<RelativeLayout>(R.id.profile_gender_dialog_layout).apply {
            // The scrim's close-on-tap listener is removed until the fade-in ends, so a tap during
            // the animation cannot close the dialog as it opens.
            alpha = 0f
            setOnClickListener(null)
            show()
            fadeIn {
                setOnClickListener { hideGenderDialog() }
            }
        }

        findViewById<LinearLayout>(R.id.profile_gender_dialog).show()

        when(ImageLoader.getGender()) {
            Gender.FEMALE -> {
                findViewById<RadioButton>(R.id.profile_radio_female).isChecked = true
                findViewById<RadioButton>(R.id.profile_radio_male).isChecked = false
                findViewById<RadioButton>(R.id.profile_radio_custom).isChecked = false
                findViewById<LinearLayout>(R.id.profile_gender_input_layout).hide()
                findViewById<ImeDetectiveEditText>(R.id.profile_gender_input).setText("")
            }
            Gender.MALE -> {
                findViewById<RadioButton>(R.id.profile_radio_female).isChecked = false
                findViewById<RadioButton>(R.id.profile_radio_male).isChecked = true
                findViewById<RadioButton>(R.id.profile_radio_custom).isChecked = false
                findViewById<LinearLayout>(R.id.profile_gender_input_layout).hide()
                findViewById<ImeDetectiveEditText>(R.id.profile_gender_input).setText("")
            }
            Gender.CUSTOM -> {
                findViewById<RadioButton>(R.id.profile_radio_female).isChecked = false
                findViewById<RadioButton>(R.id.profile_radio_male).isChecked = false
                findViewById<RadioButton>(R.id.profile_radio_custom).isChecked = true
                findViewById<LinearLayout>(R.id.profile_gender_input_layout).show()
                findViewById<ImeDetectiveEditText>(R.id.profile_gender_input).setText(ImageLoader.getCustomGender())
            }
            // UNKNOWN leaves the radio buttons and custom input as they were last left.
            Gender.UNKNOWN -> {}
        }
    }

    private fun showBirthdayPickerDialog() {
        finishNameEdit()

        val contentView = LayoutInflater.from(this).inflate(R.layout.custom_layout_birthday_picker, null) as LinearLayout
        val datePickerView = DatePickerView(100, 36, ImageLoader.getBirthday())
        datePickerView.attachTo(contentView)
        // Only the positive button stores the picker's date and refreshes the hint and birthday
        // text; cancel changes nothing.
        AppUtils.showDialog(
            activity = this@ProfileActivity,
            title = getString(R.string.g_birthday),
            cancelable = true,
            positiveTxtRes = R.string.g_ok,
            positiveCallback = {
                ImageLoader.setBirthday(datePickerView.getDate())
                updateCompleteHint()
                updateBirthdayText()
            },
            negativeTxtRes = R.string.g_cancel,
            content = contentView)
    }

    private fun openImagePicker() {
        finishNameEdit()
        try {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            // The same request code is checked in onActivityResult to recognise the picker's
            // result.
            startActivityForResult(intent, 9527)
        } catch (e: Exception) {
            // Errors such as no app handling the pick intent are logged instead of crashing the
            // activity.
            Analytics.logException(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with no data are passed only to the superclass, so neither the Facebook manager
        // nor the crop step sees them.
        if(data != null){
            callbackManager.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 9527 && resultCode == Activity.RESULT_OK) {
                val params = Bundle()
                // The picked image URI goes to ImageCropActivity under the key arg_image_uri.
                params.putParcelable("arg_image_uri", data.data)
                navigateWithParams(ImageCropActivity::class.java, params)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Closes the open name editor or gender dialog first; only when neither is open does the
     * normal slide-back transition run.
     */
    override fun overrideSlideTransition() {
        when {
            nameEditing -> {
                finishNameEdit()
            }
            genderDialogShown -> {
                hideGenderDialog()
            }
            else -> {
                super.overrideSlideTransition()
            }
        }
    }

}
