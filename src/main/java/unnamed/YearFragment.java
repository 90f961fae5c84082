package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivelor.zodiac.model.horoscope.Horoscope;
import com.mivelor.zodiac.model.horoscope.YearPrediction;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public final class YearFragment extends BaseHoroscopeFragment {
    private HashMap _$_findViewCache;
    private View rootView;
    private final HoroscopePeriod type = HoroscopePeriod.YEAR;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        this.rootView = inflater.inflate(2131492970, container, false);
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
    public View getRootView2() {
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
        View root = getRootView2();
        if (root != null) {
            YearPrediction year = h.getYear();
            setTextOrDefault(2131296794, year != null ? year.getGeneral() : null);
            YearPrediction year2 = h.getYear();
            setTextOrDefault(2131296792, year2 != null ? year2.getCareer() : null);
            YearPrediction year3 = h.getYear();
            setTextOrDefault(2131296798, year3 != null ? year3.getLove_single() : null);
            YearPrediction year4 = h.getYear();
            setTextOrDefault(2131296796, year4 != null ? year4.getLove_couple() : null);
            YearPrediction year5 = h.getYear();
            if (year5 == null || (copyright = year5.getCopyright()) == null) {
                copyright = getString(2131820728);
                Intrinsics.checkNotNullExpressionValue(copyright, "getString(R.string.horoscope_data_source)");
            }
            View findViewById = root.findViewById(2131297048);
            Intrinsics.checkNotNullExpressionValue(findViewById, "root.findViewById<TextVi…eriod_fragment_copyright)");
            ((TextView) findViewById).setText(getString(2131820671, new Object[]{copyright}));
        }
    }

    @Override
    public void applyTextSize(FontSize fontSize) {
        Intrinsics.checkNotNullParameter(fontSize, "fontSize");
        // Base sizing runs first; the lists below then set this page's extra sections.
        super.applyTextSize(fontSize);
        View it = getRootView2();
        if (it != null) {
            // Section title ids: 18, 24 or 27 sp by font size.
            Iterator titleIds = Arrays.asList(new Integer[]{Integer.valueOf(2131296793), Integer.valueOf(2131296799), Integer.valueOf(2131296797)}).iterator();
            while (titleIds.hasNext()) {
                View findViewById = it.findViewById(((Number) titleIds.next()).intValue());
                if (findViewById != null) {
                    TextView textView = (TextView) findViewById;
                    float textSize;
                    switch (fontSize) {
                        case NORMAL:
                            textSize = 18.0f;
                            break;
                        case LARGE:
                            textSize = 24.0f;
                            break;
                        case XLARGE:
                            textSize = 27.0f;
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                    textView.setTextSize(1, textSize);
                }
            }
            // Body ids for career and love sections: 16, 20 or 24 sp.
            Iterator bodyIds = Arrays.asList(new Integer[]{Integer.valueOf(2131296792), Integer.valueOf(2131296798), Integer.valueOf(2131296796)}).iterator();
            while (bodyIds.hasNext()) {
                Number id = (Number) bodyIds.next();
                View findViewById2 = it.findViewById(id.intValue());
                if (findViewById2 != null) {
                    TextView textView2 = (TextView) findViewById2;
                    float textSize2;
                    switch (fontSize) {
                        case NORMAL:
                            textSize2 = 16.0f;
                            break;
                        case LARGE:
                            textSize2 = 20.0f;
                            break;
                        case XLARGE:
                            textSize2 = 24.0f;
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                    textView2.setTextSize(1, textSize2);
                }
            }
        }
    }
}
