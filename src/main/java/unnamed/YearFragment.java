package unnamed;

import com.mivelor.zodiac.R;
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
        this.rootView = inflater.inflate(R.layout.fragment_horoscope_year, container, false);
        // Runs with rootView already set, so getPageView is not null during the update.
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
            YearPrediction year = h.getYear();
            // Each section rereads getYear and passes null when there is no year prediction, so
            // all four fields still go through setTextOrDefault.
            setTextOrDefault(R.id.horoscope_content, year != null ? year.getGeneral() : null);
            YearPrediction year2 = h.getYear();
            setTextOrDefault(R.id.horoscope_career, year2 != null ? year2.getCareer() : null);
            YearPrediction year3 = h.getYear();
            setTextOrDefault(R.id.horoscope_love_single, year3 != null ? year3.getLove_single() : null);
            YearPrediction year4 = h.getYear();
            setTextOrDefault(R.id.horoscope_love_couple, year4 != null ? year4.getLove_couple() : null);
            YearPrediction year5 = h.getYear();
            if (year5 == null || (copyright = year5.getCopyright()) == null) {
                copyright = getString(R.string.horoscope_data_source);
                Intrinsics.checkNotNullExpressionValue(copyright, "getString(R.string.horoscope_data_source)");
            }
            View findViewById = root.findViewById(R.id.period_fragment_copyright);
            Intrinsics.checkNotNullExpressionValue(findViewById, "root.findViewById<TextVi…eriod_fragment_copyright)");
            ((TextView) findViewById).setText(getString(R.string.copyright_, new Object[]{copyright}));
        }
    }

    @Override
    public void applyTextSize(FontSize fontSize) {
        Intrinsics.checkNotNullParameter(fontSize, "fontSize");
        // super runs first, so if it also sizes any of these ids, the values set below are the
        // ones kept.
        super.applyTextSize(fontSize);
        View it = getPageView();
        if (it != null) {
            // Titles get 18, 24 or 27 sp and bodies 16, 20 or 24 sp for NORMAL, LARGE and XLARGE,
            // the same tables the characteristic page uses.
            Iterator titleIds = Arrays.asList(new Integer[]{Integer.valueOf(R.id.horoscope_career_title), Integer.valueOf(R.id.horoscope_love_single_title), Integer.valueOf(R.id.horoscope_love_couple_title)}).iterator();
            while (titleIds.hasNext()) {
                View findViewById = it.findViewById(((Number) titleIds.next()).intValue());
                // Ids that are not found are skipped, but a found view that is not a TextView
                // fails the cast.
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
                            // Only a FontSize constant outside the three cases reaches here, and
                            // it stops the resize part-way through.
                            throw new NoWhenBranchMatchedException();
                    }
                    // Unit 1 is TypedValue.COMPLEX_UNIT_SP, so the system font scale applies on
                    // top of these sizes.
                    textView.setTextSize(1, textSize);
                }
            }
            // The body pass runs after every title has been sized, so an exception here leaves the
            // titles already changed.
            Iterator bodyIds = Arrays.asList(new Integer[]{Integer.valueOf(R.id.horoscope_career), Integer.valueOf(R.id.horoscope_love_single), Integer.valueOf(R.id.horoscope_love_couple)}).iterator();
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
