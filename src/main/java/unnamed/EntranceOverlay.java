/*
 * Drives a five-page swipe-through entrance over a background image six screens tall. The
 * constructor binds the views, sizes the background, and after a short delay builds one
 * WishEntranceAnimator per page and shows page 1. Forward moves (swipe up, tap, navigate) and back
 * moves (swipe down, goToPrevious) scroll the background by one screen height and slide page
 * animators in or out. The shared busy flag blocks a new move until the delayed settle callback
 * runs. From page 5, or from the skip button, skipToEnd scrolls to the last screen, and finish
 * clears the animators and calls the done callback.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;

import com.mivelor.zodiac.R;
import com.mivelor.zodiac.ZodiacApp;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EntranceOverlay {
    /**
     * Titles and descriptions are read once from the app resources when the class is first
     * initialised, so the app instance must already exist by then; Companion hands out these
     * arrays.
     */
    private static final String[] entranceDescriptions;
    private static final String[] entranceTitles;
    public static final Companion Companion = new Companion(null);
    private final View arrowLayout;
    private final ImageView arrowLarge;
    private final ImageView arrowSmall;
    /**
     * Runs the looping arrow fades; stopAnimations clears it before each move and finish clears it
     * at the end.
     */
    private final AnimationSequence fadeAnimators = new AnimationSequence();
    private final View background;
    /**
     * Set when a move starts and cleared only by that move's delayed settle callback, so every
     * entry point ignores input while a transition runs.
     */
    private boolean busy;
    private final float height;
    private final ViewGroup foreground;
    /**
     * One-based page number, kept between 1 and 5 by normal moves; skipToEnd sets it to 6, which
     * matches no key in pages.
     */
    private int page = 1;
    /**
     * Holds keys 1 to 5 once the constructor's delayed block has run; until then every lookup
     * returns null and no move can start.
     */
    private final Map<Integer, WishEntranceAnimator> pages = (Map) new LinkedHashMap();
    private final Function0<Unit> onDone;
    private final View root;
    private final View skipButton;
    /**
     * Holds the background translation animation, cleared and rebuilt for each move.
     */
    private final AnimationSequence slideAnimators = new AnimationSequence();
    private final float width;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String[] getTitles() {
            return EntranceOverlay.entranceTitles;
        }

        public final String[] getDescriptions() {
            return EntranceOverlay.entranceDescriptions;
        }
    }

    static {
        String[] titles = ZodiacApp.Companion.getInstance().getResources().getStringArray(R.array.fountain_entrance_titles);
        Intrinsics.checkNotNullExpressionValue(titles, "ZodiacApp.instance.resou…fountain_entrance_titles)");
        entranceTitles = titles;
        String[] descriptions = ZodiacApp.Companion.getInstance().getResources().getStringArray(R.array.fountain_entrance_descriptions);
        Intrinsics.checkNotNullExpressionValue(descriptions, "ZodiacApp.instance.resou…in_entrance_descriptions)");
        entranceDescriptions = descriptions;
    }

    /**
     * width and height are used as the visible area for placing the background, for every page
     * animator and for each translation step; done is invoked by finish.
     */
    public EntranceOverlay(View root, float width, float height, Function0<Unit> done) {
        Intrinsics.checkNotNullParameter(root, "root");
        Intrinsics.checkNotNullParameter(done, "done");
        this.root = root;
        this.width = width;
        this.height = height;
        this.onDone = done;
        View backgroundView = this.root.findViewById(R.id.wish_fountain_entrance_background);
        Intrinsics.checkNotNullExpressionValue(backgroundView, "root.findViewById(R.id.w…tain_entrance_background)");
        this.background = backgroundView;
        View foregroundView = this.root.findViewById(R.id.wish_fountain_entrance_foreground);
        Intrinsics.checkNotNullExpressionValue(foregroundView, "root.findViewById(R.id.w…tain_entrance_foreground)");
        this.foreground = (ViewGroup) foregroundView;
        View arrowLayoutView = this.root.findViewById(R.id.wish_fountain_entrance_arrow_layout);
        Intrinsics.checkNotNullExpressionValue(arrowLayoutView, "root.findViewById(R.id.w…in_entrance_arrow_layout)");
        this.arrowLayout = arrowLayoutView;
        View arrowLargeView = this.root.findViewById(R.id.wish_fountain_entrance_arrow_large);
        Intrinsics.checkNotNullExpressionValue(arrowLargeView, "root.findViewById(R.id.w…ain_entrance_arrow_large)");
        this.arrowLarge = (ImageView) arrowLargeView;
        View arrowSmallView = this.root.findViewById(R.id.wish_fountain_entrance_arrow_small);
        Intrinsics.checkNotNullExpressionValue(arrowSmallView, "root.findViewById(R.id.w…ain_entrance_arrow_small)");
        this.arrowSmall = (ImageView) arrowSmallView;
        View skipButtonView = this.root.findViewById(R.id.wish_fountain_entrance_skip_button);
        Intrinsics.checkNotNullExpressionValue(skipButtonView, "root.findViewById(R.id.w…ain_entrance_skip_button)");
        this.skipButton = skipButtonView;
        // The background is loaded and placed at once, while the arrows and pages wait for the
        // delayed block below.
        ModuleImageCache.INSTANCE.loadBackground("wishv2_full_bg.webp", this.background);
        positionBackground();
        // Loads the arrow images, builds the page animators and shows the first page after a delay
        // of 50; navigate(true) sits inside this block because it needs the pages map filled.
        AppUtils.INSTANCE.postDelayed(50, () -> {
            ModuleImageCache.loadImage$default(ModuleImageCache.INSTANCE, "wishv2_slide_arrow_large.webp", this.arrowLarge, null, 4, null);
            ModuleImageCache.loadImage$default(ModuleImageCache.INSTANCE, "wishv2_slide_arrow_small.webp", this.arrowSmall, null, 4, null);
            // Index runs from 1 to 5, giving five pages.
            for (int index = 1; index < 6; index++) {
                this.pages.put(index, new WishEntranceAnimator(this.foreground, this.width, this.height, index));
            }
            navigate(true);
            return Unit.INSTANCE;
        });
    }

    // Scale the 1440x1920 background to the screen height and centre it horizontally.
    private final void positionBackground() {
        float viewHeight = this.height;
        float scaledHeight = ((float) 1440) * viewHeight;
        // Width keeps the 1440:1920 ratio, so it is 0.75 of the height. With a height of 1920 and
        // a width of 1080, it is 1440, and translationX is (1080 - 1440) / 2 = -180.
        float backgroundWidth = scaledHeight / ((float) 1920);
        this.background.setTranslationX((this.width - backgroundWidth) / ((float) 2));
        this.background.setTranslationY(0.0f);
        // Height is six screens, so a translationY of -n × height shows the n-th slice below the
        // top; moves step through these slices and skipToEnd stops at -5 × height, the last one.
        AppUtils.INSTANCE.setSize(this.background, (int) backgroundWidth, (int) (((float) 6) * viewHeight));
    }

    /**
     * Called once, from the first page's settle callback, so touches do nothing until page 1 has
     * finished entering.
     */
    private final void setupTouch() {
        GestureDetectorCompat gestures = new GestureDetectorCompat(this.root.getContext(), (GestureDetector.OnGestureListener) new SwipeGestureListener() {
            @Override
            public boolean onSwipe(SwipeGestureListener.Side direction) {
                Intrinsics.checkNotNullParameter(direction, "direction");
                switch (direction) {
                    // Swipe up moves forward and swipe down moves back; the other sides are
                    // ignored, but the swipe still reports as handled.
                    case UP:
                        navigate$default(EntranceOverlay.this, false, 1, null);
                        break;
                    case DOWN:
                        goToPrevious();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        this.root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                // When the gesture detector reports the event unhandled, a finger lift (action 1,
                // MotionEvent.ACTION_UP) acts as a tap and moves forward.
                if (!gestures.onTouchEvent(event)) {
                    Intrinsics.checkNotNullExpressionValue(event, "event");
                    if (event.getAction() == 1) {
                        navigate$default(EntranceOverlay.this, false, 1, null);
                    }
                }
                // Returning true keeps the root receiving the rest of each gesture after the down
                // event.
                return true;
            }
        });
    }

    /**
     * With first true, it only slides page 1 in; otherwise it moves from page to page + 1. For
     * example, going forward from page 2, the background animates from -height to -2 × height over
     * 360, page 3 is slid in through ExpandPageAction, pages 2 and 1 slide out, and the settle
     * callback sets page to 3.
     */
    protected final void navigate(boolean first) {
        // On page 5, a forward move ends the entrance instead of looking for a sixth page.
        if (this.page == 5 && !this.busy) {
            skipToEnd();
        } else if (this.page < 6 && !this.busy) {
            Map<Integer, WishEntranceAnimator> map = this.pages;
            int i = this.page;
            WishEntranceAnimator current = map.get(Integer.valueOf(i));
            if (current != null) {
                Map<Integer, WishEntranceAnimator> pageMap = this.pages;
                int index = this.page;
                // On the first call, next is the current page itself, page 1.
                WishEntranceAnimator next = pageMap.get(Integer.valueOf(first ? index : index + 1));
                if (next != null) {
                    // Null on page 1, because key 0 is never stored.
                    WishEntranceAnimator before = this.pages.get(Integer.valueOf(this.page - 1));
                    this.busy = true;
                    // Arrows are hidden during the move and restarted by the settle callback.
                    stopAnimations();
                    this.slideAnimators.clear();
                    if (first) {
                        WishEntranceAnimator.slide$default(next, WishEntranceAnimator.SlideKind.IN, WishEntranceAnimator.SlideDirection.UP, false, 0, 12, (Object) null);
                    } else {
                        this.slideAnimators.add(ObjectAnimator.ofFloat(this.background, "translationY", new float[]{this.height * ((float) (1 - this.page)), this.height * ((float) (0 - this.page))}));
                        this.slideAnimators.setDuration(360);
                        // The next page's slide-in is handed to the background animation's start
                        // call, so it is tied to that animation rather than started here.
                        this.slideAnimators.start(new ExpandPageAction(next));
                        // Both the current page and the one before it slide out, because forward
                        // moves leave two pages on screen.
                        WishEntranceAnimator.slide$default(current, WishEntranceAnimator.SlideKind.OUT, WishEntranceAnimator.SlideDirection.UP, false, 0, 12, (Object) null);
                        if (before != null) {
                            WishEntranceAnimator.slide$default(before, WishEntranceAnimator.SlideKind.OUT, WishEntranceAnimator.SlideDirection.UP, false, 0, 12, (Object) null);
                        }
                    }
                    // Settle delay of 720 + 360, longer than the 360 background slide. Only after
                    // it does the page number advance and busy clear, so input is accepted again.
                    AppUtils.INSTANCE.postDelayed(720 + 360, () -> {
                        if (!first) {
                            this.page = this.page + 1;
                        }
                        startArrowPulse();
                        this.busy = false;
                        // Touch handling and the skip button are attached only on the first
                        // settle, so each is set once.
                        if (first) {
                            setupTouch();
                            this.skipButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    Analytics.INSTANCE.logEvent("action_wish_skip");
                                    skipToEnd();
                                }
                            });
                            // Skip button visibility follows the module status flag.
                            if (!ModuleStatus.INSTANCE.isWishShowSkip()) {
                                hideView(this.skipButton);
                            } else {
                                showView(this.skipButton);
                            }
                        }
                        return Unit.INSTANCE;
                    });
                }
            }
        }
    }

    /**
     * Default-argument entry: when bit 1 of mask is set, first was omitted and becomes false,
     * which gives a forward move.
     */
    public static void navigate$default(EntranceOverlay entranceOverlay, boolean first, int mask, Object marker) {
        if ((mask & 1) != 0) {
            first = false;
        }
        entranceOverlay.navigate(first);
    }

    /**
     * Mirror of a forward move. The background goes from height × (1 - page) to height × (2 -
     * page); page 3, for example, goes from -2 × height to -height. The current page slides down
     * out, pages page - 1 and page - 2 slide down in, and the settle callback lowers page by one.
     * On page 1, or while busy, nothing happens.
     */
    protected final void goToPrevious() {
        if (this.page > 1 && !this.busy) {
            Map<Integer, WishEntranceAnimator> map = this.pages;
            int i = this.page;
            WishEntranceAnimator current = map.get(Integer.valueOf(i));
            if (current != null) {
                WishEntranceAnimator previous = this.pages.get(Integer.valueOf(this.page - 1));
                if (previous != null) {
                    // Null on page 2, since key 0 is absent.
                    WishEntranceAnimator beforePrevious = this.pages.get(Integer.valueOf(this.page - 2));
                    this.busy = true;
                    stopAnimations();
                    this.slideAnimators.clear();
                    this.slideAnimators.add(ObjectAnimator.ofFloat(this.background, "translationY", new float[]{this.height * ((float) (1 - this.page)), this.height * ((float) (2 - this.page))}));
                    this.slideAnimators.setDuration(360);
                    this.slideAnimators.start();
                    WishEntranceAnimator.slide$default(current, WishEntranceAnimator.SlideKind.OUT, WishEntranceAnimator.SlideDirection.DOWN, false, 0, 12, (Object) null);
                    WishEntranceAnimator.slide$default(previous, WishEntranceAnimator.SlideKind.IN, WishEntranceAnimator.SlideDirection.DOWN, false, 0, 8, (Object) null);
                    if (beforePrevious != null) {
                        // The page two back is restored too, since the forward move slid it out
                        // together with the page after it.
                        WishEntranceAnimator.slide$default(beforePrevious, WishEntranceAnimator.SlideKind.IN, WishEntranceAnimator.SlideDirection.DOWN, true, 0, 8, (Object) null);
                    }
                    AppUtils.INSTANCE.postDelayed(720 + 360, () -> {
                        this.page = this.page - 1;
                        startArrowPulse();
                        this.busy = false;
                        return Unit.INSTANCE;
                    });
                }
            }
        }
    }

    /**
     * Both arrows start invisible and fade from 0 to 1 and back without end (repeat mode 2
     * reverses, count -1 repeats forever), 700 per leg. The large arrow starts 350 later, so the
     * two pulses are offset by half a leg.
     */
    private final void startArrowPulse() {
        this.arrowSmall.setAlpha(0.0f);
        this.arrowLarge.setAlpha(0.0f);
        showView(this.arrowLayout);
        ObjectAnimator small = ObjectAnimator.ofFloat(this.arrowSmall, "alpha", new float[]{0.0f, 1.0f});
        small.setRepeatMode(2);
        small.setRepeatCount(-1);
        small.setDuration(700);
        ObjectAnimator large = ObjectAnimator.ofFloat(this.arrowLarge, "alpha", new float[]{0.0f, 1.0f});
        large.setRepeatMode(2);
        large.setRepeatCount(-1);
        large.setDuration(700);
        large.setStartDelay((long) 700 / ((long) 2));
        this.fadeAnimators.playTogether(small, large);
        this.fadeAnimators.start();
    }

    /**
     * Clears the pulse animators and hides the arrow layout; visibility 8 is GONE.
     */
    private final void stopAnimations() {
        this.fadeAnimators.clear();
        hideView(this.arrowLayout);
    }

    // Slides past all remaining pages at once; page 6 marks the entrance as finished.
    private final void skipToEnd() {
        // Guarded only by busy. Page 6 has no map entry, so a second call finds no current page
        // and returns.
        if (!this.busy) {
            Map<Integer, WishEntranceAnimator> map = this.pages;
            int i = this.page;
            WishEntranceAnimator current = map.get(Integer.valueOf(i));
            if (current != null) {
                WishEntranceAnimator previous = this.pages.get(Integer.valueOf(i - 1));
                // This listener returns false, so the root stops consuming touches and swipes or
                // taps no longer move pages.
                View.OnTouchListener onTouchListener = NoOpTouchListener.instance;
                this.root.setOnTouchListener(onTouchListener);
                hideView(this.skipButton);
                stopAnimations();
                this.slideAnimators.clear();
                // Scrolls from the current slice straight to -5 × height, the last screen of the
                // six-screen background.
                this.slideAnimators.add(ObjectAnimator.ofFloat(this.background, "translationY", new float[]{this.height * ((float) (1 - this.page)), this.height * -5.0f}));
                int remaining = 6 - this.page;
                // Duration grows with the pages left, where remaining = 6 - page. From page 1 it
                // is 360 + 720 × 4 / 5 = 936, and from page 5 just 360; integer division drops any
                // remainder.
                this.slideAnimators.setDuration((long) 360 + (((long) 720) * ((long) (remaining - 1))) / ((long) 5));
                this.slideAnimators.setInterpolator(new AccelerateDecelerateInterpolator());
                // finish is passed to the background animation's start call rather than run after
                // a fixed delay.
                this.slideAnimators.start(() -> {
                    finish();
                    return Unit.INSTANCE;
                });
                // Only the visible current and previous pages slide out, each given the count of
                // remaining pages.
                WishEntranceAnimator.slide$default(current, WishEntranceAnimator.SlideKind.OUT, WishEntranceAnimator.SlideDirection.UP, false, remaining, 4, (Object) null);
                if (previous != null) {
                    WishEntranceAnimator.slide$default(previous, WishEntranceAnimator.SlideKind.OUT, WishEntranceAnimator.SlideDirection.UP, false, remaining, 4, (Object) null);
                }
                // Page 6 fails navigate's page < 6 check and leaves goToPrevious with no current
                // page, so no move can start after this.
                this.page = 6;
            }
        }
    }

    /**
     * Clears both animator sets and every page animator before calling done.
     */
    private final void finish() {
        this.fadeAnimators.clear();
        this.slideAnimators.clear();
        for (Map.Entry<Integer, WishEntranceAnimator> entry : this.pages.entrySet()) {
            entry.getValue().clear();
        }
        this.onDone.invoke();
    }

    /**
     * Visibility 8 is GONE, so the view also takes no layout space.
     */
    private final void hideView(View view) {
        view.setVisibility(8);
    }

    /**
     * Visibility 0 is VISIBLE.
     */
    private final void showView(View view) {
        view.setVisibility(0);
    }
}
