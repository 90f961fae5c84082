/*
 * Base activity that draws its own header in place of the action bar: it hides the support action
 * bar, moves the header below the status bar and applies default header buttons in onPostCreate.
 * Three flags record whether a subclass already set button visibility or click listeners, so calls
 * made before super.onPostCreate are not overwritten by those defaults. Back and the default left
 * button both go through overrideSlideTransition, which subclasses can replace.
 */
package unnamed

import com.mivelor.zodiac.R

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.mivelor.zodiac.view.custom.typeface.MediumTextView

/**
 * Base activity with themed action bar.
 */
abstract class ThemedArticleActivity : ZodiacBaseActivity() {

    /**
     * Each flag is set by the matching public setter, and onPostCreate skips that default when it
     * is true.
     */
    private var hasLeftClickListener = false
    private var hasRightClickListener = false
    private var actionButtonsCustomized = false

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before content is added, so this runs right after
        // super.onCreate.
        window.requestFeature(8)
        supportActionBar?.hide()
    }

    override fun onPostCreate(savedInstanceState: android.os.Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Adjust header for status bar
        val header = findViewById<LinearLayout>(R.id.header)
        val params = header.layoutParams as LinearLayout.LayoutParams
        // The top margin equals statusBarHeight; with a 24px status bar the header starts 24px
        // down.
        params.setMargins(0, statusBarHeight, 0, 0)
        // Assigning the params back makes the view apply the new margin.
        findViewById<LinearLayout>(R.id.header).layoutParams = params

        // Default button visibility
        if (!actionButtonsCustomized) {
            findViewById<LinearLayout>(R.id.header_left_button).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.header_right_button).visibility = View.GONE
        }

        // Default left click listener
        if (!hasLeftClickListener) {
            findViewById<LinearLayout>(R.id.header_left_button).setOnClickListener {
                overrideSlideTransition()
            }
        }
        if (!hasRightClickListener) {
            // With no custom handler, the right button gets no click action.
            findViewById<LinearLayout>(R.id.header_right_button).setOnClickListener(null)
        }
    }

    fun setTitleRes(titleRes: Int) {
        findViewById<MediumTextView>(R.id.header_title).text = getString(titleRes)
    }

    fun setTitle(title: String) {
        findViewById<MediumTextView>(R.id.header_title).text = title
    }

    /**
     * Defaults show left and hide right. Hiding left adds titlebar_padding as a margin on the
     * title so it does not sit against the screen edge.
     */
    fun setActionButtonVisibility(left: Boolean = true, right: Boolean = false) {
        actionButtonsCustomized = true
        findViewById<LinearLayout>(R.id.header_left_button).visibility =
            if (left) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.header_right_button).visibility =
            if (right) View.VISIBLE else View.GONE
        if (!left) {
            val paddingPx = resources.getDimension(R.dimen.titlebar_padding).toInt()
            AppUtils.setMargins(findViewById<MediumTextView>(R.id.header_title), paddingPx)
        }
    }

    /**
     * Setting the flag keeps onPostCreate from clearing this listener when it runs afterwards.
     */
    fun setRightButton(iconRes: Int, click: () -> Unit) {
        hasRightClickListener = true
        findViewById<ImageView>(R.id.header_right_icon).setImageResource(iconRes)
        findViewById<LinearLayout>(R.id.header_right_button)
            .setOnClickListener { _ -> click() }
    }

    override fun onBackPressed() = overrideSlideTransition()

    open fun overrideSlideTransition() = finish()
}
