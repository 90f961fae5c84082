/*
 * Tab container that paints decorations around its child tabs: a selected-tab indicator that
 * slides and recolors between tabs while a pager scrolls, a top overline, a bottom underline and
 * short dividers between tabs. The constructor reads all styling once from the SmartTabLayout
 * styleable attributes, with defaults taken from the theme. onPageScrolled stores the current
 * position and offset and invalidates, and drawTabStrip then moves the indicator from the current
 * tab toward the next. Colors come from a colorizer set by the caller when there is one, otherwise
 * from a built-in provider that cycles through color arrays. drawDecorationAfterTab decides
 * whether decorations go behind or over the tabs.
 */
package unnamed;

import com.mivelor.zodiac.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ogaclejapan.smarttablayout.SmartTabIndicationInterpolator;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class TabStripView extends LinearLayout {

    /**
     * Only reported through isAlwaysInCenter; the drawing code here does not read it.
     */
    private final boolean indicatorAlwaysInCenter;

    private final int underlineThickness;

    /**
     * Shared by the overline and the underline; its color is reset before each band is drawn.
     */
    private final Paint borderPaint;

    private final int indicatorThickness;

    /**
     * When true, the indicator's edges sit inside the tab's padding instead of at its outer
     * bounds.
     */
    private final boolean indicatorWithoutPadding;

    /**
     * When true, the overline and underline are drawn before the indicator, so the indicator
     * covers them.
     */
    private final boolean indicatorInFront;

    private final Paint indicatorPaint;

    private final float indicatorCornerRadius;

    /**
     * A fixed indicator width in pixels, MATCH_PARENT (-1) to span the tab, or 0 to draw no
     * indicator.
     */
    private final int indicatorWidth;

    private final int indicatorGravity;

    private final Paint dividerPaint;

    /**
     * The fraction of the strip height each divider spans, clamped to 0..1 when drawn.
     */
    private final float dividerHeightRatio;
    /**
     * False paints decorations in onDraw, under the tabs; true paints them in dispatchDraw, over
     * the tabs.
     */
    private final boolean drawDecorationAfterTab;
    private final int overlineThickness;
    private final int overlineColor;
    private final int underlineColor;
    private final int dividerThickness;
    /**
     * Reused on every draw so that onDraw allocates no rectangle.
     */
    private final RectF indicatorRect = new RectF();
    private final TabColorProvider defaultColorProvider;
    /**
     * Optional override; when it is null, getColorProvider falls back to defaultColorProvider.
     */
    private SmartTabLayout.TabColorizer colorProvider;
    /**
     * The last position reached with an offset of exactly 0.
     */
    private int settledPosition;
    private int currentPosition;
    /**
     * How far the scroll has moved from currentPosition toward the next tab; 0 means resting on
     * currentPosition.
     */
    private float positionOffset;
    private SmartTabIndicationInterpolator interpolator;

    public TabStripView(Context context, AttributeSet attrs) {
        // attrs is not passed to LinearLayout; it is read only for the strip's own styling below.
        super(context);
        // LinearLayout skips onDraw by default; without this line the decorations drawn under the
        // tabs would never paint.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        // The theme's foreground color; the overline, underline and divider defaults keep its RGB
        // with alpha 38 or 32 out of 255, about 15% and 12.5% opacity.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        // Defaults scale with density: at density 2 the indicator is 16 px thick, the underline 4
        // px and the divider 2 px. The overline and the corner radius default to 0, so no overline
        // is drawn and the corners are square.
        final int defaultIndicatorThickness = (int) (8 * density);
        final int indicatorThickness;
        final boolean indicatorWithoutPadding;
        final boolean indicatorAlwaysInCenter;
        final boolean indicatorInFront;
        final int indicatorGravity;
        final int indicatorInterpolation;

        final float defaultIndicatorCornerRadius = 0f * density;
        final float indicatorCornerRadius;
        final int indicatorWidth;
        final int defaultIndicatorColor = Color.parseColor("#33B5E5");

        final int defaultOverlineColor = withAlpha(themeForegroundColor, (byte) 38);
        final int overlineColor;
        final int defaultOverlineThickness = (int) (0 * density);
        final int overlineThickness;

        final int defaultUnderlineColor = withAlpha(themeForegroundColor, (byte) 38);
        final int underlineColor;
        final int defaultUnderlineThickness = (int) (2 * density);
        final int underlineThickness;

        final int defaultDividerColor = withAlpha(themeForegroundColor, (byte) 32);
        final int dividerColor;
        final float dividerHeightRatio;
        final int dividerThickness;
        final boolean drawDecorationAfterTab;

        final int defaultDividerThickness = (int) (1 * density);
        // Sentinel meaning no color-array resource was given, compared when the color arrays are
        // chosen below.
        final int defaultIndicatorColorId = -1;
        final int defaultDividerColorId = -1;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.stl_SmartTabLayout);
        indicatorAlwaysInCenter = a.getBoolean(
            R.styleable.stl_SmartTabLayout_stl_indicatorAlwaysInCenter, false);
        indicatorWithoutPadding = a.getBoolean(
            R.styleable.stl_SmartTabLayout_stl_indicatorWithoutPadding, false);
        indicatorInFront = a.getBoolean(R.styleable.stl_SmartTabLayout_stl_indicatorInFront, false);
        indicatorInterpolation = a.getInt(R.styleable.stl_SmartTabLayout_stl_indicatorInterpolation,
            0);
        indicatorGravity = a.getInt(R.styleable.stl_SmartTabLayout_stl_indicatorGravity,
            0);
        final int indicatorColor = a.getColor(R.styleable.stl_SmartTabLayout_stl_indicatorColor,
            defaultIndicatorColor);
        final int indicatorColorId = a.getResourceId(R.styleable.stl_SmartTabLayout_stl_indicatorColors,
            defaultIndicatorColorId);
        indicatorThickness = a.getDimensionPixelSize(
            R.styleable.stl_SmartTabLayout_stl_indicatorThickness, defaultIndicatorThickness);
        // Defaults to -1, which equals MATCH_PARENT, so the indicator spans the tab unless a width
        // is set.
        indicatorWidth = a.getLayoutDimension(R.styleable.stl_SmartTabLayout_stl_indicatorWidth, -1);
        indicatorCornerRadius = a.getDimension(R.styleable.stl_SmartTabLayout_stl_indicatorCornerRadius,
            defaultIndicatorCornerRadius);
        overlineColor = a.getColor(R.styleable.stl_SmartTabLayout_stl_overlineColor,
            defaultOverlineColor);
        overlineThickness = a.getDimensionPixelSize(
            R.styleable.stl_SmartTabLayout_stl_overlineThickness, defaultOverlineThickness);
        underlineColor = a.getColor(R.styleable.stl_SmartTabLayout_stl_underlineColor,
            defaultUnderlineColor);
        underlineThickness = a.getDimensionPixelSize(
            R.styleable.stl_SmartTabLayout_stl_underlineThickness, defaultUnderlineThickness);
        dividerColor = a.getColor(R.styleable.stl_SmartTabLayout_stl_dividerColor, defaultDividerColor);
        final int dividerColorId = a.getResourceId(R.styleable.stl_SmartTabLayout_stl_dividerColors,
            defaultDividerColorId);
        // Fixed at half the strip height rather than read from the attributes.
        dividerHeightRatio = 0.5f;
        dividerThickness = a.getDimensionPixelSize(R.styleable.stl_SmartTabLayout_stl_dividerThickness,
            defaultDividerThickness);
        drawDecorationAfterTab = a.getBoolean(
            R.styleable.stl_SmartTabLayout_stl_drawDecorationAfterTab, false);
        // Recycled only after the last read; the TypedArray must not be used afterwards.
        a.recycle();

        // A single color becomes a one-element array, while a resource array lets the provider
        // cycle colors per tab.
        final int[] indicatorColors = (indicatorColorId == defaultIndicatorColorId)
            ? new int[] { indicatorColor }
            : getResources().getIntArray(indicatorColorId);

        final int[] dividerColors = (dividerColorId == defaultDividerColorId)
            ? new int[] { dividerColor }
            : getResources().getIntArray(dividerColorId);

        defaultColorProvider = new TabColorProvider();
        defaultColorProvider.setIndicatorColors(indicatorColors);
        defaultColorProvider.setDividerColors(dividerColors);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Dividers are drawn as lines, so their thickness is this stroke width, set once here.
        dividerPaint.setStrokeWidth(dividerThickness);

        this.indicatorAlwaysInCenter = indicatorAlwaysInCenter;
        this.indicatorWithoutPadding = indicatorWithoutPadding;
        this.indicatorInFront = indicatorInFront;
        this.indicatorThickness = indicatorThickness;
        this.indicatorWidth = indicatorWidth;
        this.indicatorGravity = indicatorGravity;
        this.indicatorCornerRadius = indicatorCornerRadius;

        this.overlineThickness = overlineThickness;
        this.overlineColor = overlineColor;
        this.underlineThickness = underlineThickness;
        this.underlineColor = underlineColor;

        this.dividerHeightRatio = dividerHeightRatio;
        this.dividerThickness = dividerThickness;

        this.drawDecorationAfterTab = drawDecorationAfterTab;

        // Maps the integer interpolation mode, 0 by default, to an interpolator.
        interpolator = SmartTabIndicationInterpolator.of(indicatorInterpolation);
    }

    /**
     * Keeps the color's RGB and replaces its alpha; the byte widens to int unchanged for the
     * values 38 and 32 passed here.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Weights color1 by ratio and color2 by the remainder, truncating each channel and dropping
     * alpha. Example: red (255,0,0) and blue (0,0,255) at ratio 0.25 give (63,0,191), since 63.75
     * truncates to 63.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    public void setInterpolator(SmartTabIndicationInterpolator interpolator) {
        this.interpolator = interpolator;
        invalidate();
    }

    public void setColorProvider(SmartTabLayout.TabColorizer colorProvider) {
        this.colorProvider = colorProvider;
        invalidate();
    }

    /**
     * Clearing colorProvider makes these colors take effect; colors must be non-empty, because the
     * provider indexes modulo the array length.
     */
    public void setIndicatorColors(int... colors) {
        colorProvider = null;

        defaultColorProvider.setIndicatorColors(colors);
        invalidate();
    }

    public void setDividerColors(int... colors) {
        colorProvider = null;

        defaultColorProvider.setDividerColors(colors);
        invalidate();
    }

    /**
     * Called as a pager scrolls; invalidate schedules the redraw that moves the indicator.
     */
    public void onPageScrolled(int position, float positionOffset) {
        currentPosition = position;
        this.positionOffset = positionOffset;
        // settledPosition changes only when the scroll rests exactly on a tab.
        if (positionOffset == 0f && settledPosition != currentPosition) {
            settledPosition = currentPosition;
        }
        invalidate();
    }

    public boolean isAlwaysInCenter() {
        return indicatorAlwaysInCenter;
    }

    SmartTabLayout.TabColorizer getColorProvider() {
        return colorProvider != null ? colorProvider : defaultColorProvider;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs before the children draw, so the strip appears behind the tabs.
        if (!drawDecorationAfterTab) {
            drawTabStrip(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so a strip painted after them lands on top.
        super.dispatchDraw(canvas);
        if (drawDecorationAfterTab) {
            drawTabStrip(canvas);
        }
    }

    /**
     * Paint order decides what overlaps: the borders go before the indicator when indicatorInFront
     * is set and after it otherwise, and the dividers always go last.
     */
    private void drawTabStrip(Canvas canvas) {
        final int height = getHeight();
        final int width = getWidth();
        final int tabCount = getChildCount();
        final SmartTabLayout.TabColorizer tabColorizer = getColorProvider();

        final boolean rtlMode = ViewUtils.isLayoutRtl(this);

        if (indicatorInFront) {
            drawOverline(canvas, 0, width);
            drawUnderline(canvas, 0, width, height);
        }

        // Skipped when there are no tabs; currentPosition must be a valid child index, or
        // getChildAt returns null.
        if (tabCount > 0) {
            View selectedTitle = getChildAt(currentPosition);

            int left = ViewUtils.getStart(selectedTitle,
                                                         indicatorWithoutPadding);
            int right = ViewUtils.getEnd(selectedTitle,
                                                           indicatorWithoutPadding);
            // In left-to-right layouts getStart gives the left edge and getEnd the right one, so
            // this swap, together with drawIndicator receiving (right, left), hands drawIndicator
            // the left edge and then the right edge in both directions. In right-to-left layouts
            // getStart already gives the right edge, so no swap is needed.
            if (!rtlMode) {
                int temp = left;
                left = right;
                right = temp;
            }
            int color = tabColorizer.getIndicatorColor(currentPosition);
            float thickness = indicatorThickness;

            // Interpolates only while moving toward a tab that exists, since the last tab has no
            // next.
            if (positionOffset > 0f && currentPosition < getChildCount() - 1) {
                int nextColor = tabColorizer.getIndicatorColor(currentPosition + 1);
                if (color != nextColor) {
                    // nextColor is weighted by the offset, so at 0.25 the color is 25% the next
                    // tab's and 75% the current one's.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // The interpolator shapes how each edge and the thickness follow the offset; the
                // left-edge value drives the tab's start edge and the right-edge value its end
                // edge in either layout direction.
                float thicknessOffset = interpolator.getThickness(positionOffset);
                float leftOffset = interpolator.getLeftEdge(positionOffset);
                float rightOffset = interpolator.getRightEdge(positionOffset);

                View nextTitle = getChildAt(currentPosition + 1);
                int nextLeft = ViewUtils.getStart(nextTitle,
                                                                 indicatorWithoutPadding);
                int nextRight = ViewUtils.getEnd(nextTitle,
                                                                   indicatorWithoutPadding);
                // Each edge moves linearly from the current tab's edge to the next tab's by its
                // own offset. Example in left-to-right: current tab 0..100, next tab 100..250,
                // both edge offsets 0.4, giving a start edge of 0.6*0+0.4*100 = 40 and an end edge
                // of 0.6*100+0.4*250 = 160.
                if (rtlMode) {
                    right = (int) (nextRight * rightOffset + (1.0f - rightOffset) * right);
                    left = (int) (nextLeft * leftOffset + (1.0f - leftOffset) * left);
                } else {
                    right = (int) (nextLeft * leftOffset + (1.0f - leftOffset) * right);
                    left = (int) (nextRight * rightOffset + (1.0f - rightOffset) * left);
                }

                // The thickness scales by the interpolated factor; midY stays fixed, so the band
                // shrinks or grows around the same center line.
                thickness *= thicknessOffset;
            }

            // The arguments are passed as (right, left) on purpose, to match the swap above.
            drawIndicator(canvas, right, left, height, thickness, color);
        }

        if (!indicatorInFront) {
            drawOverline(canvas, 0, width);
            drawUnderline(canvas, 0, getWidth(), height);
        }

        // Dividers are drawn last in either case, over the indicator and the borders.
        drawDividers(canvas, height, tabCount);
    }

    private void drawDividers(Canvas canvas, int height, int tabCount) {
        if (dividerThickness <= 0) {
            return;
        }

        // Example: a height of 48 with ratio 0.5 gives a 24 px divider from y 12 to y 36, centered
        // vertically.
        final int dividerHeightPx =
            (int) (Math.min(Math.max(0f, dividerHeightRatio), 1f) * height);
        final SmartTabLayout.TabColorizer tabColorizer = getColorProvider();
        final int dividerTop = (height - dividerHeightPx) / 2;
        final int dividerBottom = dividerTop + dividerHeightPx;
        final boolean rtlMode = ViewUtils.isLayoutRtl(this);
        // One divider follows each tab except the last, so n tabs get n - 1 dividers.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = getChildAt(i);

            int tabDrawEnd = ViewUtils.getViewEnd(tab);
            int endMargin = ViewUtils.getEndMargin(tab);
            // Placed past the tab's end margin: to the right in left-to-right, and to the left in
            // right-to-left, where the end edge is the tab's left side.
            int position = (rtlMode) ? tabDrawEnd - endMargin : tabDrawEnd + endMargin;

            // The divider color cycles by tab index through the provider's array.
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(position, dividerTop, position, dividerBottom, dividerPaint);
        }
    }

    private void drawIndicator(Canvas canvas, int left, int right, int height,
        float thickness, int color) {
        // Checks the configured thickness, not the interpolated one; a width of 0 switches the
        // indicator off.
        if (indicatorThickness <= 0 || indicatorWidth == 0) {
            return;
        }

        // Gravity 1 places the indicator at the top, 2 in the center, anything else at the bottom.
        final float midY;
        switch (indicatorGravity) {
            case 1:
                midY = indicatorThickness/2f;
                break;
            case 2:
                midY = height/2f;
                break;
            default:
                midY = height - indicatorThickness/2f;
                break;
        }
        // Example with the default bottom gravity: a height of 48 and a thickness of 16 give midY
        // 40, so the band spans 32..48 and touches the bottom edge.
        final float top = midY - thickness/2f;
        final float bottom = midY + thickness/2f;

        indicatorPaint.setColor(color);

        if (indicatorWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
            indicatorRect.set(left, top, right, bottom);
        } else {
            // Centers a fixed-width indicator in the span. Example: span 0..100 with width 40
            // gives (100 - 40) / 2 = 30, so the indicator covers 30..70; a width wider than the
            // span makes this negative and the indicator extends past the span.
            final float halfHorizontalDiff = (Math.abs(left - right) - indicatorWidth)/2f;
            indicatorRect.set(left + halfHorizontalDiff, top,
                right - halfHorizontalDiff, bottom);
        }

        // Any positive radius rounds both corner axes equally.
        if (indicatorCornerRadius > 0f) {
            canvas.drawRoundRect(indicatorRect, indicatorCornerRadius, indicatorCornerRadius,
                indicatorPaint);
        } else {
            canvas.drawRect(indicatorRect, indicatorPaint);
        }
    }

    private void drawOverline(Canvas canvas, int left, int right) {
        if (overlineThickness <= 0) {
            return;
        }

        borderPaint.setColor(overlineColor);
        // A band overlineThickness pixels tall along the top edge.
        canvas.drawRect(left, 0, right, overlineThickness, borderPaint);
    }

    private void drawUnderline(Canvas canvas, int left, int right, int height) {
        if (underlineThickness <= 0) {
            return;
        }

        borderPaint.setColor(underlineColor);
        // A band underlineThickness pixels tall ending at the bottom edge.
        canvas.drawRect(left, height - underlineThickness, right, height, borderPaint);
    }

    /**
     * Built-in colorizer used when no caller colorizer is set; it stores the given arrays by
     * reference and repeats them across tabs.
     */
    static class TabColorProvider implements SmartTabLayout.TabColorizer {

        private int[] indicatorColors;

        private int[] dividerColors;

        private TabColorProvider() {
        }

        @Override
        public final int getIndicatorColor(int position) {
            // Wraps by modulo: with three colors, position 4 uses index 1; an empty array would
            // divide by zero.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }

    }

    /** Edges of a tab in the layout direction: start is the left edge unless right-to-left. */
    static final class ViewUtils {
        static boolean isLayoutRtl(View view) {
            // Uses each view's own resolved direction, so each tab is measured by its own
            // direction.
            return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }

        /**
         * withoutPadding moves the edge inward by the padding on that side.
         */
        static int getStart(View view, boolean withoutPadding) {
            return isLayoutRtl(view)
                ? view.getRight() - (withoutPadding ? view.getPaddingRight() : 0)
                : view.getLeft() + (withoutPadding ? view.getPaddingLeft() : 0);
        }

        static int getViewEnd(View view) {
            return getEnd(view, false);
        }

        /**
         * Returns 0 when the tab's layout params carry no margins.
         */
        static int getEndMargin(View view) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            return params instanceof ViewGroup.MarginLayoutParams
                ? ((ViewGroup.MarginLayoutParams) params).getMarginEnd() : 0;
        }

        static int getEnd(View view, boolean withoutPadding) {
            return isLayoutRtl(view)
                ? view.getLeft() + (withoutPadding ? view.getPaddingLeft() : 0)
                : view.getRight() - (withoutPadding ? view.getPaddingRight() : 0);
        }
    }
}
