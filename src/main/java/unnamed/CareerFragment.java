/*
 * Supplies the career page of the horoscope categories: onCreateView inflates the shared category
 * layout into rootView, getPageView hands that view to PredictionFragment, and getCategory tells
 * that base class which category to fill in.
 */
package unnamed;

import com.mivelor.zodiac.R;
import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Career category page; only inflates its layout, content being left to the base class via
 * getPageView.
 */
public final class CareerFragment extends PredictionFragment {
    private HashMap _$_findViewCache;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The view is stored before it is returned so that getPageView sees the same view. Unlike
        // the period pages, no content update is started here.
        this.rootView = inflater.inflate(R.layout.fragment_horoscope_category, container, false);
        View view = this.rootView;
        if (view == null) {
            Intrinsics.throwNpe();
        }
        return view;
    }

    @Override
    public HoroscopeCategory getCategory() {
        return HoroscopeCategory.CAREER;
    }

    @Override
    public View getPageView() {
        return this.rootView;
    }

    @Override
    public void clearCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }
}
