package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Styling contract for a CardShadowHost; every per-widget call takes the widget explicitly, so one
 * Styler can serve many widgets.
 */
public interface Styler {

    /**
     * Called once with the initial tint, corner radius, stroke width and padding; tint may be
     * null.
     */
    void setup(@NotNull CardShadowHost widget, @NotNull Context context, @Nullable ColorStateList tint,
               float radius, float strokeWidth, float padding);

    float getStrokeWidth(@NotNull CardShadowHost widget);

    void setStrokeWidth(@NotNull CardShadowHost widget, float strokeWidth);

    float getAlpha(@NotNull CardShadowHost widget);

    void setAlpha(@NotNull CardShadowHost widget, float alpha);

    float getElevation2(@NotNull CardShadowHost widget);

    void setElevation2(@NotNull CardShadowHost widget, float elevation2);

    float getRotation(@NotNull CardShadowHost widget);

    float getScale(@NotNull CardShadowHost widget);

    ColorStateList getTint(@NotNull CardShadowHost widget);

    void setTint(@NotNull CardShadowHost widget, @Nullable ColorStateList tint);

    void animateIn(@NotNull CardShadowHost widget);

    void animateOut(@NotNull CardShadowHost widget);

    /**
     * Takes no widget, so it clears whatever state the Styler itself keeps.
     */
    void reset();
}
