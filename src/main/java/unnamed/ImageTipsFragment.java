/*
 * Shows one gallery image at full screen width with a tip over it that appears until first
 * dismissed, and links the page to its siblings through the default EventBus. onCreateView reads
 * the image size and URL from the arguments, builds an ImageCardView with a height in proportion
 * to the image, and posts a TipsTranslateTask to place the tip. A tap runs dismissAndNotify; on
 * TipsDismissedEvent each registered ImageTipsFragment hides its tip and the gallery tooltip flag
 * is stored as seen.
 */
package unnamed;

import com.mivelor.zodiac.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;

public final class ImageTipsFragment extends BaseScreen {
    public static final Companion Companion = new Companion(null);
    private View rootView;
    private HashMap cachedViews;

    /**
     * Static entry point used by both the click listener and the card callback, so both paths end
     * in dismissAndNotify.
     */
    public static final void handleImageClick(ImageTipsFragment fragment) {
        fragment.dismissAndNotify();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy, so a page that was swiped away and back still gets
        // the gallery's events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering comes before super.onDestroy so that no event reaches a fragment that is
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(R.layout.fragment_image_tips, container, false);
        this.rootView = inflate;
        try {
            Bundle arguments = getArguments();
            if (arguments == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkNotNullExpressionValue(arguments, "arguments!!");
            int iw = arguments.getInt("image_width");
            int ih = arguments.getInt("image_height");
            Intrinsics.checkNotNullExpressionValue(inflate, "root");
            Context context = inflate.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "root.context");
            int vw = AppUtils.INSTANCE.getScreenWidth();
            // The height keeps the image's aspect ratio at screen width using integer division: a
            // 1080 px screen and an 800×600 image give 1080*600/800 = 810 px. An image width of 0
            // throws ArithmeticException, which the catch below handles.
            int vh = (AppUtils.INSTANCE.getScreenWidth() * ih) / iw;
            // Callback handed to the card; does the same as a click on the wrapper
            final class CardCallback extends Lambda implements Function0 {
                /**
                 * invoke returns Unit.INSTANCE as Function0 requires, and super(0) gives the
                 * Lambda base an arity of zero.
                 */
                @Override
                public Object invoke() {
                    dismiss();
                    return Unit.INSTANCE;
                }

                public final void dismiss() {
                    ImageTipsFragment.handleImageClick(ImageTipsFragment.this);
                }

                CardCallback() {
                    super(0);
                }
            }
            Function0<Unit> callback = new CardCallback();
            ImageCardView card = new ImageCardView(context, vw, vh, ImageCardView.CornerStyle.NONE, false, false, callback);
            ViewGroup wrapper = (ViewGroup) inflate.findViewById(R.id.gallery_image_holder);
            wrapper.removeAllViews();
            wrapper.addView(card);
            String url = arguments.getString("image_url");
            if (url != null) {
                Intrinsics.checkNotNullExpressionValue(url, "it");
                card.load(url);
            }
            wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    ImageTipsFragment.handleImageClick(ImageTipsFragment.this);
                }
            });
            View tips = inflate.findViewById(R.id.gallery_image_tips);
            // The tip shows only while the gallery tooltip flag is unset. When it shows, its
            // position is set by a posted task that runs later on the main thread, after this
            // method has returned.
            if (!TooltipPrefs.INSTANCE.isTooltipGallery()) {
                Intrinsics.checkNotNullExpressionValue(tips, "tips");
                tips.setVisibility(0);
                tips.post(new TipsTranslateTask(ih, iw, tips));
            } else {
                Intrinsics.checkNotNullExpressionValue(tips, "tips");
                tips.setVisibility(8);
            }
            return inflate;
        } catch (Exception ex) {
            // Any failure above, including missing arguments or a zero width, is logged, and the
            // layout is returned as far as it was built so the page still appears.
            Analytics.INSTANCE.logException(ex);
            Intrinsics.checkNotNullExpressionValue(inflate, "root");
            return inflate;
        }
    }

    /**
     * The start event goes out before the local hide and the done event after it. Subscribers to
     * TipsDismissedEvent, this instance among them, therefore act after this tip has begun fading.
     */
    private final void dismissAndNotify() {
        EventBus.getDefault().post(new TipsDismissStartEvent());
        hideTips();
        EventBus.getDefault().post(new TipsDismissedEvent());
    }

    private final void hideTips() {
        View view = this.rootView;
        if (view != null) {
            View it = view.findViewById(R.id.gallery_image_tips);
            Intrinsics.checkNotNullExpressionValue(it, "tips");
            // Only alpha is faded and visibility stays VISIBLE, so this check stays true and a
            // second call restarts the fade.
            if (it.getVisibility() == 0) {
                it.animate().alpha(0.0f).start();
            }
        }
    }

    /**
     * The mask is reset to alpha 0 each time, so a repeated event restarts the full 400 ms fade-in
     * even if the mask is already showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(MaskShowEvent e) {
        Intrinsics.checkNotNullParameter(e, "event");
        View view = this.rootView;
        if (view != null) {
            View it = view.findViewById(R.id.gallery_image_mask);
            Intrinsics.checkNotNullExpressionValue(it, "mask");
            it.setAlpha(0.0f);
            it.setVisibility(0);
            it.animate().alpha(1.0f).setDuration(400L).start();
        }
    }

    /**
     * The fade-out is forced from fully opaque to transparent over 200 ms, and the mask is left
     * VISIBLE at alpha 0 afterwards.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(ViewCache e) {
        Intrinsics.checkNotNullParameter(e, "event");
        View view = this.rootView;
        if (view != null) {
            View it = view.findViewById(R.id.gallery_image_mask);
            Intrinsics.checkNotNullExpressionValue(it, "mask");
            it.setAlpha(1.0f);
            it.animate().alpha(0.0f).setDuration(200).start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(TipsDismissedEvent e) {
        Intrinsics.checkNotNullParameter(e, "event");
        hideTips();
        // Once the flag is stored, later onCreateView calls hide the tip with GONE instead of
        // showing it.
        if (!TooltipPrefs.INSTANCE.isTooltipGallery()) {
            TooltipPrefs.INSTANCE.setTooltipGallery(true);
        }
    }

    @Override
    public void clearCache() {
        HashMap hashMap = this.cachedViews;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
