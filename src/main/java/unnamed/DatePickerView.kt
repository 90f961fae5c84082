/*
 * Builds a three-column date picker of year, month and day, where index 0 of every column is a
 * "--" entry meaning no value. The constructor inflates the layout, fills the year labels in a
 * wrapped order and the month labels from locale short names, then preselects startDate if one is
 * given. Changing the year or month calls updateDayRange, which rebuilds the day column for that
 * month's length. getYearPickerValue and toPickerIndex convert between year-picker indices and
 * calendar years, and getDate combines the three columns into a Date, or null if any column is
 * unset.
 */
package unnamed

import com.mivelor.zodiac.R

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.mivelor.zodiac.ZodiacApp
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * When startDate is non-null, its year, month and day are preselected at the end of init;
 * otherwise every column starts on "--".
 */
class DatePickerView(
        private val yearCount: Int,
        private val startOffset: Int, //离现今多少年开始算起
        startDate: Date?) : LinearLayout(ZodiacApp.instance.applicationContext) {

    private val yearPicker: NumberPicker
    private val monthPicker: NumberPicker
    private val dayPicker: NumberPicker

    /**
     * Set the first time attachTo's layout listener adds this view, so later layout passes do not
     * remove and re-add it.
     */
    private var attached: Boolean = false

    companion object {
        /**
         * Read once and shared by every instance, so labels built in init and the index-to-year
         * conversions always use the same year.
         */
        private val currentYear = Calendar.getInstance().get(Calendar.YEAR)
    }

    init {

        setBackgroundColor(AppUtils.getColor(R.color.color_window_bg))

        val inflater = LayoutInflater.from(context)

        val root = inflater.inflate(R.layout.view_date_picker, this, true)

        yearPicker = root.findViewById(R.id.date_picker_year)

        //年选择

        val yearList = mutableListOf<String>()
        // Years wrap around a split point. With yearCount 5, startOffset 2 and current year 2024,
        // i = 1..5 gives 2021, 2020, 2024, 2023, 2022, and after the reverse below the labels read
        // "--", 2022, 2023, 2024, 2020, 2021.
        for (i in 1..yearCount) {
            if (i + startOffset >= yearCount) {
                yearList.add((currentYear - startOffset - i + yearCount).toString())
            } else {
                yearList.add((currentYear - startOffset - i).toString())
            }
        }
        // "--" is added last and the reverse moves it to index 0, the value getYearPickerValue and
        // toPickerIndex treat as no year.
        yearList.add("--")
        yearList.reverse()

        yearPicker.minValue = 0
        yearPicker.maxValue = yearList.size - 1

        yearPicker.displayedValues = yearList.toTypedArray()

        // The day count depends on the year as well as the month, since a leap year changes
        // February.
        yearPicker.setOnValueChangedListener { _, _, _ ->

            updateDayRange()
        }

        //月选择
        monthPicker = root.findViewById(R.id.date_picker_month)
        val monthList = mutableListOf<String>()

        val dateFormatSymbols = DateFormatSymbols()
        val shortMonths = dateFormatSymbols.shortMonths
        // Index n shows shortMonths[n - 1], so a picker index equals the 1-based month number and
        // 0 stays unset.
        monthList.add("--")
        monthList.addAll(shortMonths)
        monthPicker.minValue = 0
        monthPicker.maxValue = monthList.size - 1
        monthPicker.displayedValues = monthList.toTypedArray()
        monthPicker.setOnValueChangedListener { _, _, _ -> updateDayRange() }

        //日选择
        dayPicker = root.findViewById(R.id.date_picker_day)
        // Starts with 31 days, the range kept until both a year and a month are chosen.
        setDayPickerValue(31)

        if (startDate != null) {

            val calendar = Calendar.getInstance()
            calendar.time = startDate

            yearPicker.value = toPickerIndex(calendar.get(Calendar.YEAR))
            // Calendar.MONTH is 0-based, and the +1 steps over the "--" entry.
            monthPicker.value = calendar.get(Calendar.MONTH) + 1
            // The day range is rebuilt before the day is set, so a day such as the 29th of
            // February 2024 is inside the range.
            updateDayRange()
            dayPicker.value = calendar.get(Calendar.DAY_OF_MONTH)
        }

    }


    fun attachTo(holder: ViewGroup) {

        // The listener stays registered for later layout passes; only the attached flag stops the
        // view from being added again.
        holder.viewTreeObserver.addOnGlobalLayoutListener {

            if (holder.visibility == View.VISIBLE) {

                if (!attached) {
                    attached = true
                    holder.removeAllViews()
                    holder.addView(this)

                    val layoutParams = layoutParams
                    // Matches the view's width to the holder's width minus its horizontal padding.
                    // layoutParams here come from addView, so they are set.
                    layoutParams.width = holder.width - holder.paddingEnd - holder.paddingStart

                    this.layoutParams = layoutParams
                }
            }
        }
    }

    private fun updateDayRange() {

        val pickerYear = getYearPickerValue()
        val pickerMonth = monthPicker.value

        // If the year or month is "--", the day column keeps its last range.
        if (pickerYear == 0 || pickerMonth == 0) {

            return
        }

        // For example, year 2024 and month index 2 give GregorianCalendar(2024, 1, 1), whose
        // maximum day is 29.
        val monthDayCount = GregorianCalendar(pickerYear, pickerMonth - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)

        setDayPickerValue(monthDayCount)
    }

    /**
     * @param monthDayCount 该月最大的天数
     */
    private fun setDayPickerValue(monthDayCount: Int) {

        val dayList = mutableListOf<String>()

        dayList.add("--")

        for (i in 1..minOf(31, monthDayCount)) {

            dayList.add(i.toString())
        }

        // Labels are cleared before the range changes, so the picker never pairs the new range
        // with the old, shorter or longer, label array.
        dayPicker.displayedValues = null
        dayPicker.minValue = 0
        // Because index 0 is "--", the largest index equals the day count; with 30 days the
        // indices run 0..30.
        dayPicker.maxValue = monthDayCount
        dayPicker.displayedValues = dayList.toTypedArray()
    }

    private fun getYearPickerValue(): Int {

        val displayValue: Int = yearPicker.value

        if (displayValue == 0)
            return 0
        else {
            // Inverse of the label order built in init. With yearCount 5, startOffset 2, current
            // year 2024, index 1 gives 2024 + 1 - 2 - 1 = 2022 and index 4 gives
            // 2024 + 4 - 2 - 1 - 5 = 2020, matching the labels.
            return if (displayValue > startOffset + 1) {

                currentYear + displayValue - startOffset - 1 - yearCount

            } else {

                currentYear + displayValue - startOffset - 1
            }
        }
    }

    /**
     * Converts a year back to the index built in init. In the 2024 example, 2024 is later than
     * 2021 and gives 2024 + 3 - 2024 = 3, while 2020 gives 2020 + 3 - 2024 + 5 = 4.
     */
    private fun toPickerIndex(year: Int): Int {

        if (year == 0) {
            return 0
        }

        val displayValue: Int =
                if (year > currentYear - startOffset - 1) {

                    year + startOffset + 1 - currentYear

                } else {

                    year + startOffset + 1 - currentYear + yearCount
                }

        return displayValue
    }

    fun getDate(): Date? {

        val year = getYearPickerValue()
        val month = monthPicker.value
        val day = dayPicker.value

        // Any column still on "--" yields no date.
        if (year == 0 || month == 0 || day == 0) {
            return null
        }

        val calendar = Calendar.getInstance()

        // Only year, month and day are set, so the result keeps the current time of day from
        // getInstance.
        calendar.set(year, month - 1, day)

        return calendar.time
    }
}
