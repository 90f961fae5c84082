package com.mivelor.zodiac.view.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/** A view pager whose pages can be kept from changing by a swipe (the tabs still change them). */
class SwipableViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var swipable = true

    fun setSwipable(value: Boolean) {
        swipable = value
    }

    /**
     * While swipable is false, the pager neither intercepts nor handles touches, so its children
     * still get them. setCurrentItem still changes pages.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = swipable && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = swipable && super.onTouchEvent(ev)
}
