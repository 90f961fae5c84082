/*
 * Acts as the card view's styler. setup builds a RoundRectDrawableWithShadow, installs it as the
 * card background, and sets the card's minimum size and shadow padding from it. Later calls read
 * that background back and change it, recomputing padding after changes to the corner flag, stroke
 * width and alpha. reset installs a static painter that fills a rounded rectangle from four
 * quarter arcs and three rectangles.
 */
package unnamed;

import androidx.cardview.widget.CardViewDelegate;
import androidx.cardview.widget.RoundRectDrawable;
import androidx.cardview.widget.RoundRectDrawableWithShadow;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Card styler that draws rounded corners itself and keeps its state in the RoundRectDrawableWithShadow set
 * as the card background.
 */
public class RoundRectCardDelegate implements Styler {
   @Override
   public void reset() {
      // Replaces the painter for every RoundRectDrawableWithShadow, because the painter is a static field
      // rather than one per card.
      RoundRectDrawableWithShadow.sRoundRectHelper = (RoundRectDrawableWithShadow.RoundRectHelper)(new RoundRectDrawableWithShadow.RoundRectHelper() {
         @Override
         public void draw( Canvas canvas,  RectF bounds, float radius,  Paint paint) {
            // edgeShadowTop is the corner diameter; innerBounds and verticalBounds are the
            // distances between corner centres across and down. For 100x60 bounds with radius 8,
            // these are 16, 83 and 43.
            float edgeShadowTop = 2.0F * radius;
            float innerBounds = bounds.width() - edgeShadowTop - (float)1;
            float verticalBounds = bounds.height() - edgeShadowTop - (float)1;
            // Below one pixel of radius, no arcs or edge strips are drawn; only the final band
            // runs.
            if (radius >= (float)1) {
               float roundBounds = radius + (float)0.5;
               // Reuses the delegate's one RectF for all four arcs; it is set around the origin,
               // so each arc is drawn around the current translated origin.
               RectF arcBounds = RoundRectCardDelegate.this.bounds;
               float negativeBounds = -roundBounds;
               arcBounds.set(negativeBounds, negativeBounds, roundBounds, roundBounds);
               // Saving lets the four translations and rotations be undone before the strips are
               // drawn in plain bounds coordinates.
               int saved = canvas.save();
               // draw one quarter circle per corner, rotating the canvas between them
               canvas.translate(bounds.left + roundBounds, bounds.top + roundBounds);
               canvas.drawArc(RoundRectCardDelegate.this.bounds, 180.0F, 90.0F, true, paint);
               // Each move follows the rotated x axis; in the example, the corner centres land at
               // 8.5,8.5, then 91.5,8.5, then 91.5,51.5, then 8.5,51.5 from the top-left.
               canvas.translate(innerBounds, 0.0F);
               canvas.rotate(90.0F);
               canvas.drawArc(RoundRectCardDelegate.this.bounds, 180.0F, 90.0F, true, paint);
               canvas.translate(verticalBounds, 0.0F);
               canvas.rotate(90.0F);
               canvas.drawArc(RoundRectCardDelegate.this.bounds, 180.0F, 90.0F, true, paint);
               canvas.translate(innerBounds, 0.0F);
               canvas.rotate(90.0F);
               canvas.drawArc(RoundRectCardDelegate.this.bounds, 180.0F, 90.0F, true, paint);
               canvas.restoreToCount(saved);
               // Top strip between the corner centres, widened by one pixel each way so it
               // overlaps the arcs.
               canvas.drawRect(bounds.left + roundBounds - (float)1, bounds.top, bounds.right - roundBounds + (float)1, bounds.top + roundBounds, paint);
               canvas.drawRect(bounds.left + roundBounds - (float)1, bounds.bottom - roundBounds, bounds.right - roundBounds + (float)1, bounds.bottom, paint);
            }

            // Middle band from radius below the top to radius above the bottom; with a radius
            // under 1, it nearly fills the bounds with square corners.
            canvas.drawRect(bounds.left, bounds.top + radius, bounds.right, bounds.bottom - radius, paint);
         }
      });
   }

   @Override
   public void setup( CardViewDelegate card,  Context context,  ColorStateList backgroundColor, float radius,
                      float elevation, float maxElevation) {
      RoundRectDrawableWithShadow backgroundDrawable = this.createDrawable(context, backgroundColor, radius, elevation, maxElevation);
      backgroundDrawable.setAddPaddingForCorners(card.getPreventCornerOverlap());
      // The background must be installed before updatePadding, which reads it back through
      // getDrawable.
      card.setCardBackground(backgroundDrawable);
      this.updatePadding(card);
   }

   private RoundRectDrawableWithShadow createDrawable( Context context, ColorStateList backgroundColor,
                                             float radius, float elevation, float maxElevation) {
      return new RoundRectDrawableWithShadow(context.getResources(), backgroundColor, radius, elevation, maxElevation);
   }

   public void updatePadding( CardViewDelegate card) {
      Rect shadowPadding = new Rect();
      RoundRectDrawableWithShadow drawable = this.getDrawable(card);
      drawable.getShadowPadding(shadowPadding);
      // The minimum width comes from getAlpha, which returns the drawable's minimum width; both
      // minimums round up to whole pixels, so 20.2 becomes 21.
      card.setMinWidthHeight((int) Math.ceil((double) this.getAlpha(card)),
            (int)Math.ceil((double)drawable.getMinHeight()));
      card.setShadowPadding(shadowPadding.left, shadowPadding.top, shadowPadding.right, shadowPadding.bottom);
   }

   @Override
   public void animateIn( CardViewDelegate card) {
   }

   /**
    * Copies the card's current corner-overlap flag into the drawable, then recomputes the minimum
    * size and padding.
    */
   @Override
   public void animateOut( CardViewDelegate card) {
      RoundRectDrawableWithShadow drawable = this.getDrawable(card);
      drawable.setAddPaddingForCorners(card.getPreventCornerOverlap());
      this.updatePadding(card);
   }

   @Override
   public void setTint( CardViewDelegate card,  ColorStateList tint) {
      // Only recolours the drawable; unlike a stroke-width or alpha change, it does not recompute
      // padding.
      RoundRectDrawableWithShadow drawable = this.getDrawable(card);
      drawable.setColor(tint);
   }

   @Override
   public ColorStateList getTint( CardViewDelegate card) {
      return this.getDrawable(card).getColor();
   }

   @Override
   public void setStrokeWidth( CardViewDelegate card, float strokeWidth) {
      RoundRectDrawableWithShadow drawable = this.getDrawable(card);
      drawable.setStrokeWidth(strokeWidth);
      this.updatePadding(card);
   }

   @Override
   public float getRotation( CardViewDelegate card) {
      return this.getDrawable(card).getRotation();
   }

   @Override
   public void setElevation2( CardViewDelegate card, float elevation) {
      RoundRectDrawableWithShadow drawable = this.getDrawable(card);
      drawable.setElevation2(elevation);
   }

   @Override
   public float getScale( CardViewDelegate card) {
      return this.getDrawable(card).getScale();
   }

   @Override
   public void setAlpha( CardViewDelegate card, float alpha) {
      RoundRectDrawableWithShadow drawable = this.getDrawable(card);
      drawable.setAlpha(alpha);
      this.updatePadding(card);
   }

   @Override
   public float getStrokeWidth( CardViewDelegate card) {
      return this.getDrawable(card).getStrokeWidth();
   }
   /**
    * Scratch rectangle for the static painter's arcs; the painter refers to the delegate whose
    * reset ran last, so every card draws through that one RectF.
    */
   final RectF bounds;

   @Override
   public float getAlpha( CardViewDelegate card) {
      return this.getDrawable(card).getMinWidth();
   }

   @Override
   public float getElevation2( CardViewDelegate card) {
      return this.getDrawable(card).getElevation2();
   }

   /**
    * Assumes setup already installed a RoundRectDrawableWithShadow as the background; anything else throws
    * ClassCastException.
    */
   private final RoundRectDrawableWithShadow getDrawable( CardViewDelegate card) {
      return (RoundRectDrawableWithShadow) card.getCardBackground();
   }

   public RoundRectCardDelegate() {
      this.bounds = new RectF();
   }
}
