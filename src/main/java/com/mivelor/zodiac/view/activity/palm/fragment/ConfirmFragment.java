/*
 * Builds the palm confirm screen from fragment_palm_confirm. setupView, given the root view, sets
 * the mask's horizontal scale from the palm type, slides the action bar in, and wires two buttons.
 * Back logs a retry event and hands action_retry to returnResult. The outer OK button is handled
 * by OkClickListener.
 */
package com.mivelor.zodiac.view.activity.palm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivelor.zodiac.R;

import java.util.HashMap;

import unnamed.Analytics;
import kotlin.jvm.internal.Intrinsics;
import unnamed.PalmBaseFragment;
import unnamed.ViewExtKt;

public final class ConfirmFragment extends PalmBaseFragment {
    private HashMap viewCache;

    @Override
    public void setupView(View view) {
        Intrinsics.checkNotNullParameter(view, "root");
        View maskView = (View) view.findViewById(R.id.palm_confirm_mask);
        Intrinsics.checkNotNullExpressionValue(maskView, "findViewById<View>(R.id.palm_confirm_mask)");
        // mirrorScale becomes the horizontal scale, so a value of -1 would show the mask mirrored
        // and 1 would show it as drawn.
        maskView.setScaleX(getPalmType().mirrorScale());
        View actionbar = (View) view.findViewById(R.id.palm_confirm_actionbar);
        Intrinsics.checkNotNullExpressionValue(actionbar, "findViewById<View>(R.id.palm_confirm_actionbar)");
        ViewExtKt.slideIn(actionbar);
        ((View) view.findViewById(R.id.palm_confirm_back)).setOnClickListener((View.OnClickListener)(View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Analytics.INSTANCE.logEvent("action_palm2_retry_confirm");
                ConfirmFragment.this.returnResult(R.id.action_retry);
            }
        }));
        ((View) view.findViewById(R.id.palm_confirm_ok_outer)).setOnClickListener((View.OnClickListener)(new OkClickListener(view, this)));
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
        return inflater.inflate(R.layout.fragment_palm_confirm, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the cache after the base teardown. A map that was never created is skipped.
        this.clearViewCache();
    }

}
