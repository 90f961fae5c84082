package unnamed;

import com.mivelor.zodiac.R;
import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivelor.zodiac.model.horoscope.Horoscope;
import com.mivelor.zodiac.model.horoscope.MonthPrediction;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public final class MonthFragment extends BaseHoroscopeFragment {
    private HashMap _$_findViewCache;
    private View rootView;
    private final HoroscopePeriod type = HoroscopePeriod.MONTH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        this.rootView = inflater.inflate(R.layout.fragment_horoscope_month, container, false);
        // Called after rootView is set, so getPageView already returns the view during the update.
        updateContent();
        View view = this.rootView;
        if (view == null) {
            Intrinsics.throwNpe();
        }
        return view;
    }

    @Override
    public HoroscopePeriod getPeriod() {
        return this.type;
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

    @Override
    public void showHoroscope(Horoscope h) {
        String copyright;
        Intrinsics.checkNotNullParameter(h, "horoscope");
        View root = getPageView();
        if (root != null) {
            MonthPrediction month = h.getMonth();
            // A missing month prediction hands null to setTextOrDefault rather than skipping the
            // field.
            setTextOrDefault(R.id.horoscope_content, month != null ? month.getGeneral() : null);
            try {
                View findViewById = root.findViewById(R.id.period_fragment_date);
                Intrinsics.checkNotNullExpressionValue(findViewById, "root.findViewById<TextVi….id.period_fragment_date)");
                TextView dateTextView = (TextView) findViewById;
                // The pattern "MMMM, yyyy" gives the full month name in the device locale, a comma
                // and the four-digit year.
                SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault());
                MonthPrediction month2 = h.getMonth();
                if (month2 == null) {
                    Intrinsics.throwNpe();
                }
                dateTextView.setText(monthFormat.format(month2.getMonth()));
            } catch (Exception ex) {
                Analytics.INSTANCE.logException(ex);
            }
            MonthPrediction month3 = h.getMonth();
            if (month3 == null || (copyright = month3.getCopyright()) == null) {
                copyright = getString(R.string.horoscope_data_source);
                Intrinsics.checkNotNullExpressionValue(copyright, "getString(R.string.horoscope_data_source)");
            }
            View findViewById2 = root.findViewById(R.id.period_fragment_copyright);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "root.findViewById<TextVi…eriod_fragment_copyright)");
            ((TextView) findViewById2).setText(getString(R.string.copyright_, new Object[]{copyright}));
        }
    }
}
