/*
 * Handles a tap on the confirm screen's outer OK button. It detaches itself so later taps do
 * nothing, dims the inner OK view to half opacity, and 100 ms later hands action_ok to the
 * fragment's returnResult.
 */
package com.mivelor.zodiac.view.activity.palm.fragment;

import android.view.View;

import com.mivelor.zodiac.R;

import kotlin.jvm.internal.Intrinsics;

final class OkClickListener implements View.OnClickListener {
    OkClickListener(View rootView, ConfirmFragment fragment) {
        this.rootView = rootView;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.rootView.findViewById(R.id.palm_confirm_ok_outer).setOnClickListener((View.OnClickListener) null);
        View innerView = this.rootView.findViewById(R.id.palm_confirm_ok_inner);
        Intrinsics.checkNotNullExpressionValue(innerView, "findViewById<View>(R.id.palm_confirm_ok_inner)");
        innerView.setAlpha(0.5F);
        this.rootView.postDelayed((Runnable)(new Runnable() {
            @Override
            public final void run() {
                OkClickListener.this.fragment.returnResult(R.id.action_ok);
            }
        }), 100L);
    }

    final View rootView;
    final ConfirmFragment fragment;
}
