/*
 * Shows the palm reading result on a card that slides up from below. setupView binds one shared
 * listener to the retry, toggle and info buttons and sets the hand-type icon direction and label.
 * It fills the heart, head and life rows from their LinePattern values, hiding each row whose
 * pattern is null, then slides the card in and logs entry. show and hide move the card between
 * hiddenOffset and 0 and track the expanded flag. Retry switches the hand type, lowers the card if
 * it is up, then hands action_result_retry to returnResult.
 */
package com.mivelor.zodiac.view.activity.palm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivelor.zodiac.R;

import java.util.HashMap;
import java.util.Iterator;

import unnamed.Analytics;
import unnamed.AppUtils;
import kotlin.collections.CollectionsKt;
import org.greenrobot.eventbus.EventBus;
import kotlin.jvm.functions.Function0;
import unnamed.HandType;
import unnamed.BackgroundDownEvent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import unnamed.LinePattern;
import kotlin.NoWhenBranchMatchedException;
import unnamed.PalmBaseFragment;
import unnamed.PalmInfoKind;
import unnamed.PromptDialogHolder;
import unnamed.SizeCache;
import kotlin.Unit;
import unnamed.ViewExtKt;

public final class ResultFragment extends PalmBaseFragment {
    private HashMap viewCache;
    /**
     * True from the moment show starts until hide starts. Both methods flip it before animating,
     * so a repeated show or hide during an animation does nothing.
     */
    private boolean expanded;
    /**
     * Set while a retry waits for the card to go down. Retry taps are ignored until RetryAction
     * clears it.
     */
    private boolean retrying;
    /**
     * Downward offset of the lowered card, computed once at construction as 70% of screen height
     * minus dpToPx(40). For example, a 2000 px screen with dpToPx(40) = 120 gives 1400 - 120 =
     * 1280 px.
     */
    private final float hiddenOffset;
    /**
     * Single listener for the info, retry and toggle buttons. It dispatches on the clicked view's
     * id.
     */
    private final View.OnClickListener clickListener;

    @Override
    public void setupView(View root) {
        Intrinsics.checkNotNullParameter(root, "root");
        // All three buttons share clickListener, which tells them apart by view id.
        Iterator iterator = ((Iterable) CollectionsKt.listOf(new Integer[]{R.id.palm_result_retry, R.id.palm_result_toggle, R.id.palm_result_info})).iterator();

        while(iterator.hasNext()) {
            Number id = (Number)iterator.next();
            root.findViewById(id.intValue()).setOnClickListener(this.clickListener);
        }

        View found = root.findViewById(R.id.palm_result_type_icon);
        Intrinsics.checkNotNullExpressionValue(found, "root.findViewById<View>(…id.palm_result_type_icon)");
        View typeIcon = found;
        HandType palmType = this.getPalmType();
        float scale;
        // DOMINANT mirrors the icon with scale -1 and PASSIVE keeps 1. Any other value throws.
        switch(palmType) {
            case DOMINANT:
                scale = -1.0F;
                break;
            case PASSIVE:
                scale = 1.0F;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        typeIcon.setScaleX(scale);
        found = root.findViewById(R.id.palm_result_type_text);
        Intrinsics.checkNotNullExpressionValue(found, "root.findViewById<TextVi…id.palm_result_type_text)");
        TextView typeText = (TextView)found;
        HandType textPalmType = this.getPalmType();
        int textRes;
        // Picks the label string with the same DOMINANT and PASSIVE split as the icon.
        switch(textPalmType) {
            case DOMINANT:
                textRes = R.string.palm_type_dominant;
                break;
            case PASSIVE:
                textRes = R.string.palm_type_passive;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        typeText.setText((CharSequence)this.getString(textRes));
        found = root.findViewById(R.id.palm_result_heart_line);
        ViewGroup lineGroup = (ViewGroup)found;
        if (this.getHeartPattern() == null) {
            ViewExtKt.hide((View)lineGroup);
        } else {
            AppUtils appUtils = AppUtils.INSTANCE;
            LinePattern pattern = this.getHeartPattern();
            if (pattern == null) {
                Intrinsics.throwNpe();
            }

            // The string resource is looked up by the lowercased name of the LinePattern constant.
            // Each constant used here needs a string resource with that name.
            textRes = appUtils.getResourceId(ViewExtKt.toLower(pattern.name()), "string");
            found = lineGroup.findViewById(R.id.palm_result_heart_text);
            Intrinsics.checkNotNullExpressionValue(found, "findViewById<TextView>(R…d.palm_result_heart_text)");
            ((TextView)found).setText((CharSequence)this.getString(textRes));
            ViewExtKt.show((View)lineGroup);
        }

        found = root.findViewById(R.id.palm_result_head_line);
        lineGroup = (ViewGroup)found;
        if (this.getHeadPattern() == null) {
            ViewExtKt.hide((View)lineGroup);
        } else {
            AppUtils appUtils = AppUtils.INSTANCE;
            LinePattern pattern = this.getHeadPattern();
            if (pattern == null) {
                Intrinsics.throwNpe();
            }

            // Same lookup as the heart row, applied to the head pattern.
            textRes = appUtils.getResourceId(ViewExtKt.toLower(pattern.name()), "string");
            found = lineGroup.findViewById(R.id.palm_result_head_text);
            Intrinsics.checkNotNullExpressionValue(found, "findViewById<TextView>(R.id.palm_result_head_text)");
            ((TextView)found).setText((CharSequence)this.getString(textRes));
            ViewExtKt.show((View)lineGroup);
        }

        found = root.findViewById(R.id.palm_result_life_line);
        lineGroup = (ViewGroup)found;
        if (this.getLifePattern() == null) {
            ViewExtKt.hide((View)lineGroup);
        } else {
            AppUtils appUtils = AppUtils.INSTANCE;
            LinePattern pattern = this.getLifePattern();
            if (pattern == null) {
                Intrinsics.throwNpe();
            }

            // Same lookup again, for the life pattern.
            textRes = appUtils.getResourceId(ViewExtKt.toLower(pattern.name()), "string");
            found = lineGroup.findViewById(R.id.palm_result_life_text);
            Intrinsics.checkNotNullExpressionValue(found, "findViewById<TextView>(R.id.palm_result_life_text)");
            ((TextView)found).setText((CharSequence)this.getString(textRes));
            ViewExtKt.show((View)lineGroup);
        }

        // The card slides in only after every row is filled, and the entry event is logged after
        // that.
        this.show();
        Analytics.INSTANCE.logEvent("action_palm2_result_enter");
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_palm_result, container, false);
    }

    private final void show() {
        // Returns at once if the card is already up or rising.
        if (!this.expanded) {
            this.expanded = true;
            View rootView = this.getView();
            if (rootView != null) {
                View card = rootView.findViewById(R.id.palm_result_card);
                // Jumping to hiddenOffset first makes the card always rise from the lowered
                // position, over 420 ms.
                card.setTranslationY(this.hiddenOffset);
                card.animate().translationY(0.0F).setDuration(420L).start();
                EventBus.getDefault().post(new SizeCache());
            }

        }
    }

    /**
     * onHidden runs only when the card was expanded and the view still exists. Otherwise the
     * callback is never invoked.
     */
    private final void hide(final Function0<Unit> onHidden) {
        if (this.expanded) {
            this.expanded = false;
            View rootView = this.getView();
            if (rootView != null) {
                View card = rootView.findViewById(R.id.palm_result_card);
                // Slides down in 210 ms, half the 420 ms rise.
                card.animate().translationY(this.hiddenOffset).setDuration(210L).start();
                EventBus.getDefault().post(new BackgroundDownEvent());
                final class HideCallback extends Lambda implements Function0 {
                    @Override
                    public Object invoke() {
                        this.run();
                        return Unit.INSTANCE;
                    }

                    public final void run() {
                        onHidden.invoke();
                    }

                    HideCallback() {
                        super(0);
                    }
                }

                // The delay matches the 210 ms slide, so onHidden runs about when the card has
                // reached hiddenOffset.
                AppUtils.INSTANCE.postDelayed(210L, new HideCallback());
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Static bridges used by the click listener to reach hide, expanded and show.
     */
    public static final void hideFromFragment(ResultFragment fragment, Function0 onHidden) {
        fragment.hide(onHidden);
    }

    public static final boolean getExpanded(ResultFragment fragment) {
        return fragment.expanded;
    }

    public static final void showFromFragment(ResultFragment fragment) {
        fragment.show();
    }

    public ResultFragment() {
        this.hiddenOffset = AppUtils.INSTANCE.getScreenHeight() * 0.7F - AppUtils.INSTANCE.dpToPx(40.0F);
        this.clickListener = (View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intrinsics.checkNotNullExpressionValue(view, "view");
                switch(view.getId()) {
                    case R.id.palm_result_info:
                        // Info posts a PromptDialogHolder for PalmInfoKind.PALM_TYPE on the
                        // default EventBus.
                        EventBus.getDefault().post(new PromptDialogHolder(PalmInfoKind.PALM_TYPE));
                        break;
                    case R.id.palm_result_retry:
                        if (ResultFragment.this.retrying) {
                            break;
                        }
                        // The hand type is switched to its opposite before the card is lowered or
                        // any result is returned.
                        ResultFragment.this.setPalmType(ResultFragment.this.getPalmType().opposite());
                        Analytics.INSTANCE.logEvent("action_palm2_retry_result");
                        final class RetryAction extends Lambda implements Function0 {
                            @Override
                            public Object invoke() {
                                this.run();
                                return Unit.INSTANCE;
                            }

                            public final void run() {
                                // retrying is cleared before the result is handed over, so retry
                                // works again if this fragment stays on screen.
                                ResultFragment.this.retrying = false;
                                ResultFragment.this.returnResult(R.id.action_result_retry);
                            }

                            RetryAction() {
                                super(0);
                            }
                        }

                        // When the card is shown, the result is returned only after the hide delay,
                        // so the card is out of view first.
                        if (ResultFragment.getExpanded(ResultFragment.this)) {
                            ResultFragment.this.retrying = true;
                            ResultFragment.hideFromFragment(ResultFragment.this, new RetryAction());
                        } else {
                            // With the card already down, retrying is never set and the result is
                            // handed over at once.
                            new RetryAction().run();
                        }
                        break;
                    case R.id.palm_result_toggle:
                        if (ResultFragment.getExpanded(ResultFragment.this)) {
                            // A toggle collapse needs no follow-up, so the shared no-op callback
                            // is passed.
                            ResultFragment.this.hide(NoOpCallback.INSTANCE);
                        } else {
                            ResultFragment.showFromFragment(ResultFragment.this);
                        }
                }

            }
        });
    }
}
