package unnamed;

import com.mivelor.zodiac.R;
import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivelor.zodiac.model.horoscope.Horoscope;
import com.mivelor.zodiac.model.horoscope.WeekPrediction;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public final class WeekFragment extends BaseHoroscopeFragment {
    private HashMap _$_findViewCache;
    private View rootView;
    private final HoroscopePeriod type = HoroscopePeriod.WEEK;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        this.rootView = inflater.inflate(R.layout.fragment_horoscope_week, container, false);
        // rootView is assigned first, so getPageView works during this update.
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
            WeekPrediction week = h.getWeek();
            // A missing week prediction hands null to setTextOrDefault.
            setTextOrDefault(R.id.horoscope_content, week != null ? week.getGeneral() : null);
            try {
                // "MMM.dd" gives the short month name, a dot and a two-digit day in the device
                // locale, and the range joins start and stop with " ~ ".
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM.dd", Locale.getDefault());
                StringBuilder sb = new StringBuilder();
                WeekPrediction week2 = h.getWeek();
                if (week2 == null) {
                    Intrinsics.throwNpe();
                }
                String dateStr = sb.append(dateFormat.format(week2.getDate_start())).append(" ~ ").append(dateFormat.format(h.getWeek().getDate_stop())).toString();
                View findViewById = root.findViewById(R.id.period_fragment_date);
                Intrinsics.checkNotNullExpressionValue(findViewById, "root.findViewById<TextVi….id.period_fragment_date)");
                ((TextView) findViewById).setText(dateStr);
            } catch (Exception ex) {
                Analytics.INSTANCE.logException(ex);
            }
            WeekPrediction week3 = h.getWeek();
            if (week3 == null || (copyright = week3.getCopyright()) == null) {
                copyright = getString(R.string.horoscope_data_source);
                Intrinsics.checkNotNullExpressionValue(copyright, "getString(R.string.horoscope_data_source)");
            }
            View findViewById2 = root.findViewById(R.id.period_fragment_copyright);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "root.findViewById<TextVi…eriod_fragment_copyright)");
            ((TextView) findViewById2).setText(getString(R.string.copyright_, new Object[]{copyright}));
        }
    }
}
