/*
 * Builds and plays the entrance and page-slide animations for one numbered scene of floating
 * pictures plus a title header inside a container. The constructor turns the scene index into a
 * set of Picture specs, creates one hidden ImageView per spec and adds the header last;
 * pictureViews keeps the spec-to-view pairing that every animator builder iterates. slide() picks
 * a builder by kind and direction, hands its ValueAnimator set to sequencer, and chains
 * exitSequencer to the end of an IN slide. Positions are translations in pixels: dp constants
 * times density, offset by the screen width and height passed in.
 */
package unnamed;

import com.mivelor.zodiac.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArraysKt;
import kotlin.collections.SetsKt;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class WishEntranceAnimator {
   /**
    * Pixels per dp, read from the container's display metrics; every dp constant in createPictures
    * is multiplied by it.
    */
   private final float density;
   /**
    * Screen height in pixels; one page of vertical travel for every translate animator and the
    * base of the header offset.
    */
   private final float screenHeight;
   /**
    * Holds the animators of the current slide; both sequences are cleared at the start of each
    * slide and by clear().
    */
   private final AnimationSequence sequencer;
   /**
    * Started when an IN slide's sequence finishes.
    */
   private final AnimationSequence exitSequencer;
   /**
    * Scenes 1 to 5 have pictures and header offsets; any other value yields no pictures and a
    * header left at translation 0.
    */
   private final int sceneIndex;
   private final ViewGroup container;
   private final EntranceHeader header;
   /**
    * Insertion-ordered map from each Picture spec to its view; Picture's value-based equals and
    * hashCode make it the key, so two identical specs would share one entry.
    */
   private final Map<WishEntranceAnimator.Picture, ImageView> pictureViews;

   /**
    * Replaces what the sequencer held with a new animator set: IN with UP fades the header in and
    * moves each picture from its start, IN with DOWN slides everything down one page and
    * optionally replays picture motion, OUT with UP slides up by pageCount pages, OUT with DOWN
    * slides down one page. The switches throw NoWhenBranchMatchedException only for an enum value
    * outside these cases.
    */
   public final void slide(WishEntranceAnimator.SlideKind slide, WishEntranceAnimator.SlideDirection direction, boolean translateOnly, int pageCount) {
      Intrinsics.checkNotNullParameter(slide, "slide");
      Intrinsics.checkNotNullParameter(direction, "direction");
      this.sequencer.clear();
      this.exitSequencer.clear();
      AnimationSequence sequencer = this.sequencer;
      Set<ValueAnimator> animators;
      switch(slide) {
      case IN:
         switch(direction) {
         case UP:
            animators = this.createEnterAnimators();
            break;
         case DOWN:
            animators = this.createEnterDownAnimators(translateOnly);
            break;
         default:
            throw new NoWhenBranchMatchedException();
         }
         break;
      case OUT:
         switch(direction) {
         case UP:
            animators = this.createHideUpAnimators(pageCount);
            break;
         case DOWN:
            animators = this.createHideDownAnimators();
            break;
         default:
            throw new NoWhenBranchMatchedException();
         }
         break;
      default:
         throw new NoWhenBranchMatchedException();
      }

      sequencer.play(animators);
      // With several pages the start is postponed in proportion to the page count and eased; e.g.
      // pageCount 3 gives (3 - 1) * 720 / 5 + 360 = 288 + 360 = 648 ms, using long integer
      // division. A pageCount of 1 or less leaves the sequence's delay and interpolator untouched.
      if (pageCount > 1) {
         sequencer.setStartDelay((long)(pageCount - 1) * 720L / (long)5 + 360L);
         sequencer.setInterpolator((Interpolator)(new AccelerateDecelerateInterpolator()));
      }

      // On completion only an IN slide starts exitSequencer; an OUT slide ends with nothing
      // chained. The callback captures slide from this call, so each slide registers its own
      // check.
      sequencer.setOnFinished((Function0)(new Function0() {
         public Object invoke() {
            this.playExitIfEntered();
            return Unit.INSTANCE;
         }

         public final void playExitIfEntered() {
            if (slide == WishEntranceAnimator.SlideKind.IN) {
               WishEntranceAnimator.this.exitSequencer.start();
            }

         }
      }));
   }

   /**
    * Default-argument entry point: mask bit 4 resets translateOnly to false and bit 8 resets
    * pageCount to 1, so mask 12 results in slide(slide, direction, false, 1); marker is not read.
    */
   public static void slide$default(WishEntranceAnimator animator, WishEntranceAnimator.SlideKind slide, WishEntranceAnimator.SlideDirection direction, boolean translateOnly, int pageCount, int mask, Object marker) {
      if ((mask & 4) != 0) {
         translateOnly = false;
      }

      if ((mask & 8) != 0) {
         pageCount = 1;
      }

      animator.slide(slide, direction, translateOnly, pageCount);
   }

   /**
    * Header fade-in first, then the two-phase move of each picture from its start position, kept
    * in that order by the LinkedHashSet. createFadeInAnimator and createMoveAnimators reset alpha
    * and translation while building, so views jump to their start state as soon as this runs,
    * before the sequence plays.
    */
   private final Set<ValueAnimator> createEnterAnimators() {
      Set<ValueAnimator> animators = (Set)(new LinkedHashSet());
      animators.add(this.createFadeInAnimator());
      Iterator<Map.Entry<WishEntranceAnimator.Picture, ImageView>> iterator = this.pictureViews.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<WishEntranceAnimator.Picture, ImageView> entry = iterator.next();
         animators.addAll((Collection)this.createMoveAnimators(entry.getKey(), (View)entry.getValue()));
      }

      return animators;
   }

   /**
    * Moves the header and every picture up by pageCount screen heights from wherever each
    * currently is, all with the 360 ms duration of createTranslateAnimator.
    */
   private final Set<ValueAnimator> createHideUpAnimators(int pageCount) {
      Set<ValueAnimator> animators = (Set)(new LinkedHashSet());
      animators.add(this.createTranslateAnimator((View)this.header, WishEntranceAnimator.SlideDirection.UP, pageCount));
      Iterator<Map.Entry<WishEntranceAnimator.Picture, ImageView>> iterator = this.pictureViews.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<WishEntranceAnimator.Picture, ImageView> entry = iterator.next();
         animators.add(this.createTranslateAnimator((View)entry.getValue(), WishEntranceAnimator.SlideDirection.UP, pageCount));
      }

      return animators;
   }

   /**
    * Every picture slides down one page from its current translation. Unless translateOnly, each
    * picture also gets motion: resume pictures continue their bend path from where the slide
    * leaves them, the others restart their move from the start position, and the header fades in.
    * With translateOnly the header slides down with the pictures instead of fading.
    */
   private final Set<ValueAnimator> createEnterDownAnimators(boolean translateOnly) {
      Set<ValueAnimator> animators = (Set)(new LinkedHashSet());
      Iterator<Map.Entry<WishEntranceAnimator.Picture, ImageView>> iterator = this.pictureViews.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<WishEntranceAnimator.Picture, ImageView> entry = iterator.next();
         WishEntranceAnimator.Picture picture = entry.getKey();
         View view = (View)entry.getValue();
         // Built before the curve animators, which read the same current translation and assume
         // this animator's end, one screen height lower.
         animators.add(this.createTranslateAnimator(view, WishEntranceAnimator.SlideDirection.DOWN, 1));
         if (!translateOnly) {
            if (picture.getResume()) {
               animators.addAll((Collection)this.createCurveAnimators(picture, view));
            } else {
               animators.addAll((Collection)this.createMoveAnimators(picture, view));
            }
         }
      }

      if (translateOnly) {
         animators.add(this.createTranslateAnimator((View)this.header, WishEntranceAnimator.SlideDirection.DOWN, 1));
      } else {
         animators.add(this.createFadeInAnimator());
      }

      return animators;
   }

   /**
    * Mirrors createHideUpAnimators with a fixed one-page downward slide of the header and all
    * pictures.
    */
   private final Set<ValueAnimator> createHideDownAnimators() {
      Set<ValueAnimator> animators = (Set)(new LinkedHashSet());
      animators.add(this.createTranslateAnimator((View)this.header, WishEntranceAnimator.SlideDirection.DOWN, 1));
      Iterator<Map.Entry<WishEntranceAnimator.Picture, ImageView>> iterator = this.pictureViews.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<WishEntranceAnimator.Picture, ImageView> entry = iterator.next();
         animators.add(this.createTranslateAnimator((View)entry.getValue(), WishEntranceAnimator.SlideDirection.DOWN, 1));
      }

      return animators;
   }

   /**
    * Phase one moves each axis from start to end over duration1 after delay1; phase two moves from
    * end to bend over duration2. A null end or bend means no movement on that axis, and an axis
    * whose target equals its origin gets no animator. Example, scene 1 red meteor: X runs from
    * width to -94 dp and Y from 0 to height - 116 dp, both over 1500 ms after 800 ms; it has no
    * bend, so only two animators result.
    */
   private final Set<ValueAnimator> createMoveAnimators(WishEntranceAnimator.Picture picture, View view) {
      Set<ValueAnimator> animators = (Set)(new LinkedHashSet());
      // The view is snapped to its start and made opaque at build time, not when the animators
      // start, so the picture shows as soon as the set is built.
      view.setTranslationX(picture.getStartX());
      view.setTranslationY(picture.getStartY());
      view.setAlpha(1.0F);
      Float endXValue = picture.getEndX();
      float endX = endXValue != null ? endXValue.floatValue() : picture.getStartX();
      if (endX != picture.getStartX()) {
         ObjectAnimator moveX = ObjectAnimator.ofFloat(view, "translationX", new float[]{picture.getStartX(), endX});
         Intrinsics.checkNotNullExpressionValue(moveX, "move");
         moveX.setDuration(picture.getDuration1());
         moveX.setStartDelay(picture.getDelay1());
         animators.add(moveX);
      }

      Float endYValue = picture.getEndY();
      float endY = endYValue != null ? endYValue.floatValue() : picture.getStartY();
      if (endY != picture.getStartY()) {
         ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "translationY", new float[]{picture.getStartY(), endY});
         Intrinsics.checkNotNullExpressionValue(moveY, "move");
         moveY.setDuration(picture.getDuration1());
         moveY.setStartDelay(picture.getDelay1());
         animators.add(moveY);
      }

      Float bendXValue = picture.getBendX();
      float bendX = bendXValue != null ? bendXValue.floatValue() : endX;
      if (bendX != endX) {
         ObjectAnimator bendMoveX = ObjectAnimator.ofFloat(view, "translationX", new float[]{endX, bendX});
         Intrinsics.checkNotNullExpressionValue(bendMoveX, "move");
         bendMoveX.setDuration(picture.getDuration2());
         // The delay counts from the start of the sequence, so phase two waits for phase one's
         // delay and duration plus delay2; e.g. duration1 720 with both delays 0 starts the bend
         // at 720 ms.
         bendMoveX.setStartDelay(picture.getDuration1() + picture.getDelay1() + picture.getDelay2());
         animators.add(bendMoveX);
      }

      Float bendYValue = picture.getBendY();
      float bendY = bendYValue != null ? bendYValue.floatValue() : endY;
      if (bendY != endY) {
         ObjectAnimator bendMoveY = ObjectAnimator.ofFloat(view, "translationY", new float[]{endY, bendY});
         Intrinsics.checkNotNullExpressionValue(bendMoveY, "y2");
         bendMoveY.setDuration(picture.getDuration2());
         bendMoveY.setStartDelay(picture.getDuration1() + picture.getDelay1() + picture.getDelay2());
         animators.add(bendMoveY);
      }

      return animators;
   }

   /**
    * Continues a resume picture's bend segment from where the preceding down slide leaves it,
    * instead of restarting from its start point. Each axis still short of its bend target gets an
    * animator from the current value to the bend value, delayed 360 ms, the length of the slide,
    * and lasting the remaining share of duration2.
    */
   private final Set<ValueAnimator> createCurveAnimators(WishEntranceAnimator.Picture picture, View view) {
      Set<ValueAnimator> animators = (Set)(new LinkedHashSet());
      Float endXValue = picture.getEndX();
      float endX = endXValue != null ? endXValue.floatValue() : picture.getStartX();
      Float endYValue = picture.getEndY();
      float endY = endYValue != null ? endYValue.floatValue() : picture.getStartY();
      Float bendXValue = picture.getBendX();
      float bendX = bendXValue != null ? bendXValue.floatValue() : endX;
      Float bendYValue = picture.getBendY();
      float bendY = bendYValue != null ? bendYValue.floatValue() : endY;
      // Skipped when both bend values equal the stored end values, meaning there is no second
      // segment; a null stored end never equals the float bend, so such a picture still proceeds.
      if (!Intrinsics.areEqual(bendX, picture.getEndX()) || !Intrinsics.areEqual(bendY, picture.getEndY())) {
         float currentX = view.getTranslationX();
         // One screen height is added because the down translate animator built just before ends
         // one page below the current translation; the curve starts from that landing point.
         float currentY = view.getTranslationY() + this.screenHeight;
         // Share of the second path segment still left to travel, used to scale its duration
         float fraction;
         // Example on X only: end 0, bend 20, current 15 gives (20 - 15) / (20 - 0) = 0.25, so
         // with duration2 10000 the move lasts 2500 ms. When both axes differ the same ratio is
         // taken of straight-line distances; when neither differs no animator is built, so the 0
         // is never used.
         if (bendX != currentX && bendY == currentY) {
            fraction = (bendX - currentX) / (bendX - endX);
         } else if (bendX == currentX && bendY != currentY) {
            fraction = (bendY - currentY) / (bendY - endY);
         } else if (bendX != currentX && bendY != currentY) {
            try {
               fraction = (float)Math.sqrt((float)Math.pow((double)(bendX - currentX), (double)2) + (float)Math.pow((double)(bendY - currentY), (double)2)) / (float)Math.sqrt((float)Math.pow((double)(bendX - endX), (double)2) + (float)Math.pow((double)(bendY - endY), (double)2));
            } catch (Exception exception) {
               Analytics.INSTANCE.logException((Throwable)exception);
               fraction = 0.0F;
            }
         } else {
            fraction = 0.0F;
         }

         if (bendX != currentX) {
            ObjectAnimator moveX = ObjectAnimator.ofFloat(view, "translationX", new float[]{currentX, bendX});
            Intrinsics.checkNotNullExpressionValue(moveX, "move");
            // Math.abs keeps the duration non-negative when the current point lies beyond the bend
            // and the ratio turns negative; the float is truncated to whole milliseconds.
            moveX.setDuration((long)Math.abs((float)picture.getDuration2() * fraction));
            moveX.setStartDelay(360L);
            animators.add(moveX);
         }

         if (bendY != currentY) {
            ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "translationY", new float[]{currentY, bendY});
            Intrinsics.checkNotNullExpressionValue(moveY, "move");
            moveY.setDuration((long)Math.abs((float)picture.getDuration2() * fraction));
            moveY.setStartDelay(360L);
            animators.add(moveY);
         }
      }

      return animators;
   }

   /**
    * Makes the header transparent and places it at a per-scene share of the screen height, then
    * returns a 1080 ms fade to opaque that starts after 360 ms. The reset happens at build time,
    * so the header vanishes at once even if the sequence is delayed.
    */
   private final ObjectAnimator createFadeInAnimator() {
      EntranceHeader header = this.header;
      header.setAlpha(0.0F);
      header = this.header;
      float height = this.screenHeight;
      // Vertical position of the header per scene, as a share of the screen height
      float offsetRatio;
      switch(this.sceneIndex) {
      case 1:
         offsetRatio = 0.340625F;
         break;
      case 2:
         offsetRatio = 0.35F;
         break;
      case 3:
         offsetRatio = 0.3515625F;
         break;
      case 4:
         offsetRatio = 0.4171875F;
         break;
      case 5:
         offsetRatio = 0.403125F;
         break;
      default:
         offsetRatio = 0.0F;
      }

      // Example: scene 2 on a 2000 px tall screen puts the header at 0.35 * 2000 = 700 px; an
      // unknown scene leaves it at 0.
      header.setTranslationY(height * offsetRatio);
      ObjectAnimator animator = ObjectAnimator.ofFloat((Object)this.header, "alpha", new float[]{0.0F, 1.0F});
      Intrinsics.checkNotNullExpressionValue(animator, "animator");
      animator.setDuration(1080L);
      animator.setStartDelay(360L);
      return animator;
   }

   /**
    * Animates translationY from its current value by pageCount screen heights, subtracting for UP
    * and adding for DOWN; e.g. start 0, height 2000, pageCount 3, UP ends at -6000. The start is
    * read when the animator is built, so the view must already sit where the move should begin.
    * The fixed 360 ms matches the start delay other animators use to wait for the slide.
    */
   private final ObjectAnimator createTranslateAnimator(View view, WishEntranceAnimator.SlideDirection direction, int pageCount) {
      float startY = view.getTranslationY();
      float endY;
      switch(direction) {
      case UP:
         endY = startY - this.screenHeight * (float)pageCount;
         break;
      case DOWN:
         endY = startY + this.screenHeight * (float)pageCount;
         break;
      default:
         throw new NoWhenBranchMatchedException();
      }

      ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{startY, endY});
      Intrinsics.checkNotNullExpressionValue(animator, "animator");
      animator.setDuration(360L);
      return animator;
   }

   /**
    * Returns a scene's fixed picture layout in pixels: sizes and offsets are dp constants times
    * density, anchored to the given width and height where a screen edge or middle is needed. Each
    * call passes a mask that swaps arguments for defaults in the Picture constructor, so the
    * written durations, delays and resume are often not the ones used. Kotlin's setOf keeps array
    * order, which becomes the order views are added; an unknown scene index returns an empty set.
    */
   private final Set<WishEntranceAnimator.Picture> createPictures(int sceneIndex, float width, float height) {
      Set<WishEntranceAnimator.Picture> pictures;
      switch(sceneIndex) {
      case 1:
         // The moon's mask 16000 sets bits 128, 512, 1024, 2048, 4096 and 8192, so bendX is null,
         // duration1 720, duration2 10000, both delays 0 and resume true. The red meteor's 5504
         // sets only 128, 256, 1024 and 4096, keeping its 1500 ms duration1, 800 ms delay1 and
         // resume false.
         WishEntranceAnimator.Picture[] scene1 = new WishEntranceAnimator.Picture[]{new WishEntranceAnimator.Picture("wishv2_p1_moon", 173.0F * this.density, 174.0F * this.density, 1.5F * width, -99.0F * this.density, Float.valueOf(width - 99.0F * this.density), Float.valueOf(38.0F * this.density), (Float)null, Float.valueOf(18.0F * this.density), 0L, 0L, 0L, 0L, false, 16000, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p1_star_rose", 180.0F * this.density, 180.0F * this.density, -360.0F * this.density, 228.0F * this.density, Float.valueOf(-90.0F * this.density), (Float)null, (Float)null, Float.valueOf(168.0F * this.density), 0L, 0L, 0L, 0L, false, 16064, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p1_star_red", 270.0F * this.density, 270.0F * this.density, width + 270.0F * this.density, height / (float)2 + 78.0F * this.density, Float.valueOf(width - 149.0F * this.density), Float.valueOf(height / (float)2 + 48.0F * this.density), (Float)null, Float.valueOf(height / (float)2), 0L, 0L, 0L, 0L, false, 16000, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p1_meteor_red", 94.0F * this.density, 116.0F * this.density, width, 0.0F, Float.valueOf(-94.0F * this.density), Float.valueOf(height - 116.0F * this.density), (Float)null, (Float)null, 1500L, 0L, 800L, 0L, false, 5504, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p1_star_green", 300.0F * this.density, 300.0F * this.density, -260.0F * this.density, height * 1.1F, Float.valueOf(-150.0F * this.density), Float.valueOf(height - 150.0F * this.density), (Float)null, (Float)null, 0L, 0L, 0L, 0L, false, 16256, (DefaultConstructorMarker)null)};
         pictures = SetsKt.setOf(scene1);
         break;
      case 2:
         // The orange meteor's mask 6752 nulls both end values yet keeps duration2 1500 and resume
         // false, so it has no phase one; its bend move alone starts after the default 720 ms
         // duration1 and runs 1500 ms.
         WishEntranceAnimator.Picture[] scene2 = new WishEntranceAnimator.Picture[]{new WishEntranceAnimator.Picture("wishv2_p2_star_purple", 188.0F * this.density, 186.0F * this.density, width + 30.0F * this.density, height / (float)2 - 50.0F * this.density, Float.valueOf(width - 72.0F * this.density), Float.valueOf(height / (float)2), (Float)null, Float.valueOf(height / (float)2 - 30.0F * this.density), 0L, 0L, 0L, 0L, false, 16000, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p2_meteor_orange", 88.0F * this.density, 113.0F * this.density, width, 0.0F, (Float)null, (Float)null, Float.valueOf(-88.0F * this.density), Float.valueOf(height - 120.0F * this.density), 0L, 1500L, 0L, 0L, false, 6752, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p2_horoscope", 300.0F * this.density, 302.0F * this.density, -300.0F * this.density, height * this.density, Float.valueOf(-150.0F * this.density), Float.valueOf(height - 150.0F * this.density), (Float)null, (Float)null, 0L, 0L, 0L, 0L, false, 16256, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p2_meteor_green", 97.0F * this.density, 125.0F * this.density, width, 0.0F, (Float)null, (Float)null, Float.valueOf(-97.0F * this.density), Float.valueOf(height - 125.0F * this.density), 0L, 1400L, 0L, 500L, false, 2656, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p2_airship", 199.0F * this.density, 200.0F * this.density, -199.0F * this.density, height / 2.0F * 1.0F, Float.valueOf(60.0F * this.density), Float.valueOf(40.0F * this.density), Float.valueOf(80.0F * this.density), Float.valueOf(20.0F * this.density), 0L, 0L, 0L, 0L, false, 15872, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p2_astronaut", 200.0F * this.density, 167.0F * this.density, width / 2.0F * 1.0F, height * 1.0F, Float.valueOf(width - 220.0F * this.density), Float.valueOf(height - 230.0F * this.density), Float.valueOf(width - 240.0F * this.density), Float.valueOf(height - 260.0F * this.density), 0L, 0L, 0L, 0L, false, 15872, (DefaultConstructorMarker)null)};
         pictures = SetsKt.setOf(scene2);
         break;
      case 3:
         // The airplane's mask 13312 keeps duration1 700 and delay1 1000 while forcing resume true
         // and duration2 10000, so phase one runs from 1000 ms to 1700 ms and the bend starts at
         // 1700 ms.
         WishEntranceAnimator.Picture[] scene3 = new WishEntranceAnimator.Picture[]{new WishEntranceAnimator.Picture("wishv2_p3_cloud_1", 280.0F * this.density, 189.0F * this.density, 1.0F * width + 100.0F * this.density, 140.0F * this.density, Float.valueOf(width - 100.0F * this.density), (Float)null, Float.valueOf(width - 120.0F * this.density), (Float)null, 0L, 0L, 0L, 0L, false, 16192, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p3_cloud_2", 273.0F * this.density, 191.0F * this.density, -273.0F * this.density, height * 1.0F - 210.0F * this.density, Float.valueOf(-160.0F * this.density), (Float)null, Float.valueOf(-130.0F * this.density), (Float)null, 0L, 0L, 0L, 0L, false, 16192, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p3_rocket", 205.0F * this.density, 230.0F * this.density, -274.0F * this.density, height * 1.0F - 307.0F * this.density, Float.valueOf(width - 314.0F * this.density), Float.valueOf(30.0F * this.density), Float.valueOf(width - 295.0F * this.density), Float.valueOf(10.0F * this.density), 0L, 0L, 0L, 0L, false, 15872, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p3_airoplane", 300.0F * this.density, 140.0F * this.density, width, height * 1.0F - 121.0F * this.density, Float.valueOf(width - 286.0F * this.density), Float.valueOf(height - 142.0F * this.density), Float.valueOf(width - 320.0F * this.density), Float.valueOf(height - 146.0F * this.density), 700L, 0L, 1000L, 0L, false, 13312, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p3_cloud_3", 223.0F * this.density, 174.0F * this.density, width + 110.0F * this.density, height * 1.0F - 110.0F * this.density, Float.valueOf(width - 120.0F * this.density), (Float)null, Float.valueOf(width - 135.0F * this.density), (Float)null, 0L, 0L, 300L, 0L, false, 14144, (DefaultConstructorMarker)null)};
         pictures = SetsKt.setOf(scene3);
         break;
      case 4:
         // The airball's mask 16032 also sets bit 32, nulling endX as well as bendX, so it moves
         // only vertically.
         WishEntranceAnimator.Picture[] scene4 = new WishEntranceAnimator.Picture[]{new WishEntranceAnimator.Picture("wishv2_p4_cloud_1", 273.0F * this.density, 190.0F * this.density, -273.0F * this.density, 100.0F * this.density, Float.valueOf(-150.0F * this.density), (Float)null, Float.valueOf(-120.0F * this.density), (Float)null, 0L, 0L, 0L, 0L, false, 16192, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p4_cloud_2", 266.0F * this.density, 184.0F * this.density, width, height * 1.0F - 214.0F * this.density, Float.valueOf(width - 100.0F * this.density), (Float)null, Float.valueOf(width - 120.0F * this.density), (Float)null, 0L, 0L, 0L, 0L, false, 16192, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p4_moon", 187.0F * this.density, 212.0F * this.density, width * 1.0F, 150.0F * this.density, Float.valueOf(width - 220.0F * this.density), Float.valueOf(90.0F * this.density), (Float)null, Float.valueOf(70.0F * this.density), 0L, 0L, 0L, 0L, false, 16000, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p4_airball", 337.0F * this.density, 417.0F * this.density, width - 280.0F * this.density, height + 20.0F * this.density, (Float)null, Float.valueOf(height - 130.0F * this.density), (Float)null, Float.valueOf(height - 160.0F * this.density), 0L, 0L, 0L, 0L, false, 16032, (DefaultConstructorMarker)null)};
         pictures = SetsKt.setOf(scene4);
         break;
      case 5:
         // Mask 14144 nulls endY and bendY and keeps delay1 450, so these clouds drift only
         // horizontally after 450 ms, with resume forced true.
         WishEntranceAnimator.Picture[] scene5 = new WishEntranceAnimator.Picture[]{new WishEntranceAnimator.Picture("wishv2_p5_cloud_1", 74.0F * this.density, 28.0F * this.density, width, height / (float)2 + 80.0F * this.density, Float.valueOf(width - 110.0F * this.density), (Float)null, Float.valueOf(width - 130.0F * this.density), (Float)null, 0L, 0L, 450L, 0L, false, 14144, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p5_cloud_2", 147.0F * this.density, 56.0F * this.density, 0.0F - 147.0F * this.density, height / (float)2 + 110.0F * this.density, Float.valueOf(50.0F * this.density), (Float)null, Float.valueOf(70.0F * this.density), (Float)null, 0L, 0L, 450L, 0L, false, 14144, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p5_cloud_3", 50.0F * this.density, 16.0F * this.density, width, height / (float)2 + 150.0F * this.density, Float.valueOf(width - 50.0F * this.density), (Float)null, Float.valueOf(width - 70.0F * this.density), (Float)null, 0L, 0L, 450L, 0L, false, 14144, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p5_cloud_4", 74.0F * this.density, 28.0F * this.density, width, height / (float)2 + 170.0F * this.density, Float.valueOf(width - 120.0F * this.density), (Float)null, Float.valueOf(width - 140.0F * this.density), (Float)null, 0L, 0L, 450L, 0L, false, 14144, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p5_cloud_5", 70.0F * this.density, 27.0F * this.density, -70.0F * this.density, height / (float)2 + 170.0F * this.density, Float.valueOf(30.0F * this.density), (Float)null, Float.valueOf(45.0F * this.density), (Float)null, 0L, 0L, 450L, 0L, false, 14144, (DefaultConstructorMarker)null), new WishEntranceAnimator.Picture("wishv2_p5_cloud_6", 257.0F * this.density, 187.0F * this.density, -257.0F * this.density, 30.0F * this.density, Float.valueOf(-80.0F * this.density), (Float)null, Float.valueOf(-100.0F * this.density), (Float)null, 0L, 0L, 0L, 0L, false, 16192, (DefaultConstructorMarker)null)};
         pictures = SetsKt.setOf(scene5);
         break;
      default:
         pictures = SetsKt.emptySet();
      }

      return pictures;
   }

   /**
    * Clears both sequences and removes every child of the container, the header and pictures
    * included along with any other children it holds.
    */
   public final void clear() {
      this.sequencer.clear();
      this.exitSequencer.clear();
      this.container.removeAllViews();
   }

   /**
    * screenHeight and density are set before createPictures runs because the layout is computed
    * from them. Each picture gets a transparent ImageView that is added to the container, sized to
    * the picture's pixel size truncated to int, and recorded in pictureViews; the header is added
    * after all pictures, so as the last child it draws above them.
    */
   public WishEntranceAnimator(ViewGroup container, float screenWidth, float screenHeight, int sceneIndex) {
      Intrinsics.checkNotNullParameter(container, "container");
      this.container = container;
      this.screenHeight = screenHeight;
      this.sceneIndex = sceneIndex;
      Context context = this.container.getContext();
      Intrinsics.checkNotNullExpressionValue(context, "container.context");
      Resources resources = context.getResources();
      Intrinsics.checkNotNullExpressionValue(resources, "container.context.resources");
      this.density = resources.getDisplayMetrics().density;
      context = this.container.getContext();
      Intrinsics.checkNotNullExpressionValue(context, "container.context");
      this.header = new EntranceHeader(context, this.sceneIndex);
      this.pictureViews = (Map)(new LinkedHashMap());
      this.sequencer = new AnimationSequence();
      this.exitSequencer = new AnimationSequence();
      Iterator<WishEntranceAnimator.Picture> iterator = this.createPictures(this.sceneIndex, screenWidth, this.screenHeight).iterator();

      while(iterator.hasNext()) {
         WishEntranceAnimator.Picture picture = iterator.next();
         Context imageContext = this.container.getContext();
         ImageView imageView = new ImageView(imageContext);
         imageView.setAlpha(0.0F);
         // The image file name is the picture name plus ".webp"; the HideImageAction passed along
         // sets this view to GONE when invoked.
         ModuleImageCache.INSTANCE.loadImage(picture.getName() + ".webp", (ImageView)imageView, new HideImageAction(imageView));
         this.container.addView((View)imageView);
         AppUtils.INSTANCE.setSize((View)imageView, (int)picture.getWidth(), (int)picture.getHeight());
         this.pictureViews.put(picture, imageView);
      }

      this.container.addView((View)this.header);
   }

   /**
    * Static read access to the private exitSequencer of the given animator.
    */
   public static final AnimationSequence access$getExitSequencer$p(WishEntranceAnimator animator) {
      return animator.exitSequencer;
   }

   /**
    * UP subtracts screen heights from translationY, DOWN adds them.
    */
   public static enum SlideDirection {
      UP,
      DOWN;
   }

   /**
    * IN builds entrance motion and chains exitSequencer on completion; OUT only translates views
    * away.
    */
   public static enum SlideKind {
      IN,
      OUT;
   }

   /**
    * Immutable spec of one picture: image name, pixel size, a start point, an optional end point
    * reached in phase one, an optional bend point reached in phase two, the timings of both
    * phases, and resume, which makes a downward IN slide continue the bend path rather than
    * restart. Value equality over every field lets it serve as the pictureViews key.
    */
   static final class Picture {
      private final String name;
      private final float width;
      private final float height;
      private final float startX;
      private final float startY;
      private final Float endX;
      private final Float endY;
      private final Float bendX;
      private final Float bendY;
      private final long duration1;
      private final long duration2;
      private final long delay1;
      private final long delay2;
      private final boolean resume;

      public final String getName() {
         return this.name;
      }

      public final float getWidth() {
         return this.width;
      }

      public final float getHeight() {
         return this.height;
      }

      public final float getStartX() {
         return this.startX;
      }

      public final float getStartY() {
         return this.startY;
      }

      public final Float getEndX() {
         return this.endX;
      }

      public final Float getEndY() {
         return this.endY;
      }

      public final Float getBendX() {
         return this.bendX;
      }

      public final Float getBendY() {
         return this.bendY;
      }

      public final long getDuration1() {
         return this.duration1;
      }

      public final long getDuration2() {
         return this.duration2;
      }

      public final long getDelay1() {
         return this.delay1;
      }

      public final long getDelay2() {
         return this.delay2;
      }

      public final boolean getResume() {
         return this.resume;
      }

      public Picture(String name, float width, float height, float startX, float startY, Float endX, Float endY, Float bendX, Float bendY, long duration1, long duration2, long delay1, long delay2, boolean resume) {
         Intrinsics.checkNotNullParameter(name, "name");
         this.name = name;
         this.width = width;
         this.height = height;
         this.startX = startX;
         this.startY = startY;
         this.endX = endX;
         this.endY = endY;
         this.bendX = bendX;
         this.bendY = bendY;
         this.duration1 = duration1;
         this.duration2 = duration2;
         this.delay1 = delay1;
         this.delay2 = delay2;
         this.resume = resume;
      }

      // Each set bit of mask replaces the matching argument with its default value
      public Picture(String name, float width, float height, float startX, float startY, Float endX, Float endY, Float bendX, Float bendY, long duration1, long duration2, long delay1, long delay2, boolean resume, int mask, DefaultConstructorMarker marker) {
         // Bits 32 to 4096 map in order to endX, endY, bendX, bendY, duration1, duration2, delay1
         // and delay2, with defaults of null for positions, 720 and 10000 ms for the durations and
         // 0 for the delays; bit 8192 forces resume true. Bits below 32 are not read, so name,
         // size and start are always taken as given.
         this(name, width, height, startX, startY, (mask & 32) != 0 ? (Float)null : endX, (mask & 64) != 0 ? (Float)null : endY, (mask & 128) != 0 ? (Float)null : bendX, (mask & 256) != 0 ? (Float)null : bendY, (mask & 512) != 0 ? 720L : duration1, (mask & 1024) != 0 ? 10000L : duration2, (mask & 2048) != 0 ? 0L : delay1, (mask & 4096) != 0 ? 0L : delay2, (mask & 8192) != 0 ? true : resume);
      }

      /**
       * Start values are labelled x1 and y1, end values x2 and y2, bend values x3 and y3.
       */
      public String toString() {
         return "Picture(name=" + this.name + ", width=" + this.width + ", height=" + this.height + ", x1=" + this.startX + ", y1=" + this.startY + ", x2=" + this.endX + ", y2=" + this.endY + ", x3=" + this.bendX + ", y3=" + this.bendY + ", duration1=" + this.duration1 + ", duration2=" + this.duration2 + ", delay1=" + this.delay1 + ", delay2=" + this.delay2 + ", resume=" + this.resume + ")";
      }

      /**
       * Hash with multiplier 31 over every field in declaration order, null positions contributing
       * 0, consistent with equals.
       */
      public int hashCode() {
         String name = this.name;
         int result = (((((name != null ? name.hashCode() : 0) * 31 + Float.hashCode(this.width)) * 31 + Float.hashCode(this.height)) * 31 + Float.hashCode(this.startX)) * 31 + Float.hashCode(this.startY)) * 31;
         Float endX = this.endX;
         result = (result + (endX != null ? endX.hashCode() : 0)) * 31;
         Float endY = this.endY;
         result = (result + (endY != null ? endY.hashCode() : 0)) * 31;
         Float bendX = this.bendX;
         result = (result + (bendX != null ? bendX.hashCode() : 0)) * 31;
         Float bendY = this.bendY;
         result = (((((result + (bendY != null ? bendY.hashCode() : 0)) * 31 + Long.hashCode(this.duration1)) * 31 + Long.hashCode(this.duration2)) * 31 + Long.hashCode(this.delay1)) * 31 + Long.hashCode(this.delay2)) * 31;
         return result + (this.resume ? 1 : 0);
      }

      /**
       * Floats are compared with Float.compare, so NaN equals NaN and 0.0 differs from -0.0;
       * nullable positions compare with Intrinsics.areEqual, under which two nulls are equal.
       */
      public boolean equals(Object other) {
         if (this != other) {
            if (other instanceof WishEntranceAnimator.Picture) {
               WishEntranceAnimator.Picture picture = (WishEntranceAnimator.Picture)other;
               if (Intrinsics.areEqual(this.name, picture.name) && Float.compare(this.width, picture.width) == 0 && Float.compare(this.height, picture.height) == 0 && Float.compare(this.startX, picture.startX) == 0 && Float.compare(this.startY, picture.startY) == 0 && Intrinsics.areEqual(this.endX, picture.endX) && Intrinsics.areEqual(this.endY, picture.endY) && Intrinsics.areEqual(this.bendX, picture.bendX) && Intrinsics.areEqual(this.bendY, picture.bendY) && this.duration1 == picture.duration1 && this.duration2 == picture.duration2 && this.delay1 == picture.delay1 && this.delay2 == picture.delay2 && this.resume == picture.resume) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * Inflates its layout into itself and fills title and description from the EntranceOverlay
    * arrays indexed by sceneIndex. If either text is missing, including an index beyond the array,
    * the whole header is set to GONE; it always starts at alpha 0 so createFadeInAnimator can
    * reveal it.
    */
   static final class EntranceHeader extends LinearLayout {
      public EntranceHeader(Context context, int sceneIndex) {
         super(context);
         Intrinsics.checkNotNullParameter(context, "context");
         this.setBackgroundColor(AppUtils.INSTANCE.getColor(R.color.transparent));
         // With attachToRoot true, inflate returns this header itself, so findViewById searches
         // the inflated children.
         View view = LayoutInflater.from(context).inflate(R.layout.wish_entrance_header, (ViewGroup)this, true);
         String text = (String)ArraysKt.getOrNull(EntranceOverlay.Companion.getTitles(), sceneIndex);
         View textView;
         if (text != null) {
            textView = view.findViewById(R.id.wish_entrance_title);
            Intrinsics.checkNotNullExpressionValue(textView, "view.findViewById<TextVi…R.id.wish_entrance_title)");
            ((TextView)textView).setText((CharSequence)text);
         } else {
            this.setVisibility(8);
         }

         text = (String)ArraysKt.getOrNull(EntranceOverlay.Companion.getDescriptions(), sceneIndex);
         if (text != null) {
            textView = view.findViewById(R.id.wish_entrance_description);
            Intrinsics.checkNotNullExpressionValue(textView, "view.findViewById<TextVi…ish_entrance_description)");
            ((TextView)textView).setText((CharSequence)text);
         } else {
            this.setVisibility(8);
         }

         this.setAlpha(0.0F);
      }
   }
}
