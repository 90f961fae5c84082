/*
 * CardView styling delegate that keeps all shape state in the RoundRectDrawable it installs as the
 * card background, while elevation lives on the view itself. setAlpha stores a radius on that
 * drawable and recomputes the host's shadow padding; getRotation reads the radius back, and
 * getAlpha and getElevation2 both report twice that value. setElevation2 and getScale write and
 * read the view's elevation, and animateIn and animateOut both reapply setAlpha with the current
 * stroke width.
 */
package unnamed;

import androidx.cardview.widget.CardViewDelegate;
import androidx.cardview.widget.RoundRectDrawable;
import androidx.cardview.widget.RoundRectDrawableWithShadow;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

/**
 * Draws the card with a RoundRectDrawable background and native view elevation, clipping the view to its
 * outline.
 */
public class CardShadowDelegate implements Styler {
    @Override
    public void reset() {
    }

    @Override
    public void setup(CardViewDelegate host, Context context, ColorStateList backgroundColor, float radius, float elevationValue, float shadowPadding) {
        // Must be installed as the card background first, since every getter below casts the
        // background to RoundRectDrawable.
        RoundRectDrawable shadowDrawable = new RoundRectDrawable(
                backgroundColor, radius
        );
        host.setCardBackground(shadowDrawable);
        View targetView = host.getCardView();
        targetView.setClipToOutline(true);
        targetView.setElevation(elevationValue);
        // The shadowPadding argument becomes the drawable's radius here, and padding is computed
        // from it.
        setAlpha(host, shadowPadding);
    }

    @Override
    public void setStrokeWidth(CardViewDelegate host, float strokeWidth) {
        getShadowDrawable(host).setStrokeWidth(strokeWidth);
    }

    @Override
    public void setAlpha(CardViewDelegate host, float shadowPadding) {
        getShadowDrawable(host)
                .setRadius(shadowPadding, host.getUseCompatPadding(), host.getPreventCornerOverlap());

        // Padding must follow every radius change, since updatePadding derives it from the stored
        // radius.
        updatePadding(host);
    }

    @Override
    public float getStrokeWidth(CardViewDelegate host) {
        return getShadowDrawable(host).getStrokeWidth();
    }

    @Override
    public float getAlpha(CardViewDelegate host) {
        return 2 * getRotation(host);
    }

    @Override
    public float getElevation2(CardViewDelegate host) {
        return 2 * getRotation(host);
    }

    @Override
    public float getRotation(CardViewDelegate host) {
        return getShadowDrawable(host).getRadius();
    }

    @Override
    public void setElevation2(CardViewDelegate host, float elevationValue) {
        host.getCardView().setElevation(elevationValue);
    }

    @Override
    public float getScale(CardViewDelegate host) {
        return host.getCardView().getElevation();
    }

    public void updatePadding(CardViewDelegate host) {

        // Without compat padding all four insets are 0, whatever the radius.
        if (!host.getUseCompatPadding()) {
            host.setShadowPadding(0, 0, 0, 0);
            return;
        }

        float strokeWidth = getStrokeWidth(host);

        float radius = getRotation(host);

        // Both insets are rounded up with Math.ceil, e.g. 4.2 becomes 5, so content does not sit
        // inside the computed area; left and right share hPadding, top and bottom share vPadding.
        int hPadding = (int) Math.ceil(
                RoundRectDrawableWithShadow
                        .calculateHorizontalPadding(strokeWidth, radius, host.getPreventCornerOverlap())
        );
        int vPadding = (int) Math.ceil(
                RoundRectDrawableWithShadow.calculateVerticalPadding(strokeWidth, radius, host.getPreventCornerOverlap())
        );

        host.setShadowPadding(hPadding, vPadding, hPadding, vPadding);
    }

    @Override
    public void animateIn(CardViewDelegate host) {
        // Passes the stroke width in as the new radius and recomputes padding; animateOut does the
        // same.
        setAlpha(host, getStrokeWidth(host));
    }

    @Override
    public void animateOut(CardViewDelegate host) {
        setAlpha(host, getStrokeWidth(host));
    }

    @Override
    public void setTint(CardViewDelegate host, ColorStateList backgroundColor) {
        getShadowDrawable(host).setTint(backgroundColor);
    }

    @Override
    public ColorStateList getTint(CardViewDelegate host) {
        return getShadowDrawable(host).getTint();
    }

    /**
     * Throws ClassCastException when the background is not a RoundRectDrawable, for example before
     * setup.
     */
    private RoundRectDrawable getShadowDrawable(CardViewDelegate host) {
        return (RoundRectDrawable) host.getCardBackground();
    }
}
