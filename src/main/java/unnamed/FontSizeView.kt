/*
 * Shows a font-size panel inside a holder view and moves a sample text to the start, centre or end
 * of its row for the normal, large or extra-large size. The constructor places this view in the
 * holder, hides the holder and positions the sample for the stored size. show fades the panel in
 * and attaches click handlers only after the fade ends. Each choice goes through applySize, which
 * reports and stores a changed size. hide logs whether the size changed since show, then fades out
 * and hides the holder.
 */
package unnamed

import com.mivelor.zodiac.R

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

class FontSizeView(private val holder: ViewGroup, private val fontSizeListener: FontSizeListener) : LinearLayout(holder.context) {

    interface FontSizeListener {

        fun onSizeSelected(fontSize: FontSize)
    }

    private val root: View = LayoutInflater.from(context).inflate(R.layout.view_font_setter, this, true)

    private val panel: View = findChild(R.id.view_font_size_panel)
    private val overlay: View = findChild(R.id.view_font_size_overlay)
    private val dismiss: View = findChild(R.id.view_font_size_dismiss)
    private val sampleText: View = findChild(R.id.view_font_size_text)

    /**
     * Size stored in UserPrefs when show was last called, and compared in hide to decide which
     * analytics event to log.
     */
    private var selectedSize: FontSize

    init {

        selectedSize = UserPrefs.fontSize

        setBackgroundColor(AppUtils.getColor(R.color.color_window_bg))
        holder.hide()
        holder.single(this)
        // The stored size equals UserPrefs.fontSize here, so this call only positions the sample
        // text and does not notify the listener.
        applySize(UserPrefs.fontSize)
    }

    private fun <T : View> findChild(id: Int): T {

        return root.findViewById(id)
    }

    private fun applySize(size: FontSize) {

        val params = sampleText.layoutParams as RelativeLayout.LayoutParams

        // Each branch removes the other two alignment rules before adding its own, so only one
        // horizontal placement is active. The value -1 is RelativeLayout.TRUE.
        when (size) {

            FontSize.NORMAL -> {
                params.removeRule(RelativeLayout.ALIGN_PARENT_END)
                params.removeRule(RelativeLayout.CENTER_IN_PARENT)
                params.addRule(RelativeLayout.ALIGN_PARENT_START, -1)
            }

            FontSize.LARGE -> {
                params.removeRule(RelativeLayout.ALIGN_PARENT_END)
                params.removeRule(RelativeLayout.ALIGN_PARENT_START)
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
            }

            FontSize.XLARGE -> {
                params.removeRule(RelativeLayout.ALIGN_PARENT_START)
                params.removeRule(RelativeLayout.CENTER_IN_PARENT)
                params.addRule(RelativeLayout.ALIGN_PARENT_END, -1)
            }
        }

        // Assigning the params back makes the sample text lay out again in its new position.
        sampleText.layoutParams = params

        // The listener runs before the new size is saved, so during the callback UserPrefs still
        // holds the old size. For example, going from NORMAL to LARGE calls onSizeSelected(LARGE)
        // and then stores LARGE.
        if (size != UserPrefs.fontSize) {

            fontSizeListener.onSizeSelected(size)
            UserPrefs.fontSize = size
        }
    }

    fun show() {

        selectedSize = UserPrefs.fontSize

        holder.show()
        overlay.slideIn()

        panel.alpha = 0.0F
        // Handlers are attached only when the fade-in finishes, so taps during the animation do
        // nothing.
        panel.animate().alpha(1.0F).withEndAction {

            panel.setOnClickListener { hide() }
            dismiss.setOnClickListener { hide() }

            // Each size has two targets: a part of the slider and a label. The container, bar and
            // handle select NORMAL, LARGE and XLARGE.
            findChild<View>(R.id.btn_slider_container).setOnClickListener { applySize(FontSize.NORMAL) }
            findChild<View>(R.id.font_normal).setOnClickListener { applySize(FontSize.NORMAL) }

            findChild<View>(R.id.btn_slider_bar).setOnClickListener { applySize(FontSize.LARGE) }
            findChild<View>(R.id.font_large).setOnClickListener { applySize(FontSize.LARGE) }

            findChild<View>(R.id.btn_slider_handle).setOnClickListener { applySize(FontSize.XLARGE) }
            findChild<View>(R.id.font_xlarge).setOnClickListener { applySize(FontSize.XLARGE) }

            // Steps one size down from the stored size; at NORMAL it does nothing.
            findChild<View>(R.id.font_sub).setOnClickListener {
                when (UserPrefs.fontSize) {
                    FontSize.LARGE -> {
                        applySize(FontSize.NORMAL)
                    }
                    FontSize.XLARGE -> {
                        applySize(FontSize.LARGE)
                    }
                    else -> {
                    }
                }
            }

            // Steps one size up; at XLARGE it does nothing.
            findChild<View>(R.id.font_add).setOnClickListener {
                when (UserPrefs.fontSize) {
                    FontSize.NORMAL -> {
                        applySize(FontSize.LARGE)
                    }
                    FontSize.LARGE -> {
                        applySize(FontSize.XLARGE)
                    }
                    else -> {
                    }
                }
            }


        }.start()
    }

    fun hide() {

        // The size is compared with the one saved when show was called, so going from NORMAL to
        // LARGE and back to NORMAL logs the abandon event. A change logs the new name, such as
        // action_font_change_LARGE.
        if (selectedSize != UserPrefs.fontSize) {
            Analytics.logEvent("action_font_change_${UserPrefs.fontSize.name}")
        } else {
            Analytics.logEvent("action_font_change_abandon")
        }

        overlay.slideOut()
        panel.animate().alpha(0.0F).withEndAction {

            // Only the panel and dismiss handlers are cleared here; the size buttons keep their
            // handlers until show sets them again.
            panel.setOnClickListener(null)
            dismiss.setOnClickListener(null)

            holder.hide()

        }.start()
    }
}
