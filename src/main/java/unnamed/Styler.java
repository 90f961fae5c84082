/*
 * This contract has no behavior of its own: the Styler reads and changes state on whichever
 * delegate it is handed. Only reset takes no widget, so its effect cannot be tied to a particular
 * card.
 */
package unnamed;

import androidx.cardview.widget.CardViewDelegate;

import android.content.Context;
import android.content.res.ColorStateList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Styling contract for a CardViewDelegate; every per-widget call takes the widget explicitly, so one
 * Styler can serve many widgets.
 */
public interface Styler {

    /**
     * Receives the initial tint, radius, stroke width and padding together for one widget.
     */
    void setup(@NotNull CardViewDelegate widget, @NotNull Context context, @Nullable ColorStateList tint,
               float radius, float strokeWidth, float padding);

    float getStrokeWidth(@NotNull CardViewDelegate widget);

    void setStrokeWidth(@NotNull CardViewDelegate widget, float strokeWidth);

    float getAlpha(@NotNull CardViewDelegate widget);

    void setAlpha(@NotNull CardViewDelegate widget, float alpha);

    float getElevation2(@NotNull CardViewDelegate widget);

    void setElevation2(@NotNull CardViewDelegate widget, float elevation2);

    /**
     * Rotation and scale have getters but no setters in this contract.
     */
    float getRotation(@NotNull CardViewDelegate widget);

    float getScale(@NotNull CardViewDelegate widget);

    ColorStateList getTint(@NotNull CardViewDelegate widget);

    void setTint(@NotNull CardViewDelegate widget, @Nullable ColorStateList tint);

    void animateIn(@NotNull CardViewDelegate widget);

    void animateOut(@NotNull CardViewDelegate widget);

    void reset();
}
