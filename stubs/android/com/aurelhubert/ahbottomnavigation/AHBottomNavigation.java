// Stand-in for AHBottomNavigation (com.aurelhubert:ahbottomnavigation), whose served builds need the
// old support libraries: a bottom bar that shows its items (icon, title, a notification badge),
// tints the current one with the accent colour and reports taps to its listener.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends LinearLayout {

    public enum TitleState {
        SHOW_WHEN_ACTIVE, ALWAYS_SHOW, ALWAYS_HIDE
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<ImageView> icons = new ArrayList<>();
    private final List<TextView> titles = new ArrayList<>();
    private final List<TextView> badges = new ArrayList<>();
    private OnTabSelectedListener listener;
    private int current;
    private int defaultBackgroundColor = 0xFFFFFFFF;
    private int accentColor = 0xFF3F51B5;
    private int inactiveColor = 0xFF757575;
    private boolean behaviorTranslationEnabled;
    private boolean forceTint;
    private boolean translucentNavigationEnabled;
    private boolean colored;
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(AHBottomNavigationItem item) {
        final int position = icons.size();
        Context c = getContext();
        LinearLayout tab = new LinearLayout(c);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        FrameLayout iconFrame = new FrameLayout(c);
        ImageView icon = new ImageView(c);
        icon.setImageResource(item.drawableRes);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        iconFrame.addView(icon, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        TextView badge = new TextView(c);
        badge.setBackgroundColor(0xFFE53935);
        badge.setTextColor(0xFFFFFFFF);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // A blank text (" ") shows as a small square dot, not a thin bar.
        badge.setMinWidth(size / 2);
        badge.setGravity(Gravity.CENTER);
        badge.setVisibility(GONE);
        iconFrame.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        tab.addView(iconFrame);
        TextView title = new TextView(c);
        title.setText(item.titleRes);
        title.setGravity(Gravity.CENTER);
        tab.addView(title);
        tab.setOnClickListener(v -> select(position));
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        icons.add(icon);
        titles.add(title);
        badges.add(badge);
        refresh();
    }

    private void select(int position) {
        boolean wasSelected = position == current;
        if (listener == null || listener.onTabSelected(position, wasSelected)) {
            current = position;
            refresh();
        }
    }

    private void refresh() {
        setBackgroundColor(defaultBackgroundColor);
        for (int i = 0; i < icons.size(); i++) {
            int color = i == current ? accentColor : inactiveColor;
            icons.get(i).setImageTintList(ColorStateList.valueOf(color));
            titles.get(i).setTextColor(color);
            titles.get(i).setVisibility(titleState == TitleState.ALWAYS_HIDE
                    || (titleState == TitleState.SHOW_WHEN_ACTIVE && i != current) ? GONE : VISIBLE);
        }
    }

    /** A badge on the tab: an empty text hides it. */
    public void setNotification(String text, int position) {
        TextView badge = badges.get(position);
        badge.setText(text);
        badge.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return current;
    }

    /**
     * The tab-selected listener is not called here, unlike AHBottomNavigation, whose
     * setCurrentItem(position) reports the selection to it.
     */
    public void setCurrentItem(int position) {
        current = position;
        refresh();
    }

    public void setTitleTypeface(Typeface typeface) {
        for (TextView t : titles) t.setTypeface(typeface);
    }

    /**
     * The sizes go by which tab is current at this call, and later selections do not swap them as
     * AHBottomNavigation does.
     */
    public void setTitleTextSize(float activeSize, float inactiveSize) {
        for (int i = 0; i < titles.size(); i++) {
            titles.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, i == current ? activeSize : inactiveSize);
        }
    }

    public int getDefaultBackgroundColor() {
        return defaultBackgroundColor;
    }

    public void setDefaultBackgroundColor(int color) {
        defaultBackgroundColor = color;
        refresh();
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int color) {
        accentColor = color;
        refresh();
    }

    public int getInactiveColor() {
        return inactiveColor;
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        refresh();
    }

    public TitleState getTitleState() {
        return titleState;
    }

    public void setTitleState(TitleState state) {
        titleState = state;
        refresh();
    }

    public boolean isBehaviorTranslationEnabled() {
        return behaviorTranslationEnabled;
    }

    /**
     * The flag is only stored here, so the bar never slides away on scroll as AHBottomNavigation's
     * does when this is on.
     */
    public void setBehaviorTranslationEnabled(boolean enabled) {
        behaviorTranslationEnabled = enabled;
    }

    public boolean isForceTint() {
        return forceTint;
    }

    public void setForceTint(boolean value) {
        forceTint = value;
    }

    public boolean isTranslucentNavigationEnabled() {
        return translucentNavigationEnabled;
    }

    public void setTranslucentNavigationEnabled(boolean value) {
        translucentNavigationEnabled = value;
    }

    public boolean isColored() {
        return colored;
    }

    /**
     * The flag is only stored here, so the background keeps the default colour instead of taking
     * the current item's colour as in AHBottomNavigation.
     */
    public void setColored(boolean value) {
        colored = value;
    }
}
