package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivelor.zodiac.model.horoscope.Analysis;
import com.mivelor.zodiac.model.horoscope.Horoscope;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Characteristic page: fills the analysis sections of a horoscope and scales their text.
 */
public final class CharacteristicFragment extends BaseHoroscopeFragment {
    private HashMap _$_findViewCache;
    private View rootView;
    private final HoroscopePeriod type = HoroscopePeriod.CHARACTERISTIC;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        this.rootView = inflater.inflate(2131492952, container, false);
        // Content is filled before rootView is returned, so showHoroscope must tolerate running
        // during creation.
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
        Intrinsics.checkNotNullParameter(h, "horoscope");
        View it = getRootView2();
        // Nothing is drawn when the view is gone, e.g. after onDestroyView.
        if (it != null) {
            Analysis analysis = h.getAnalysis();
            // Every section falls back through setTextOrDefault when analysis or a field is null.
            setTextOrDefault(2131296359, analysis != null ? analysis.getStrengths() : null);
            Analysis analysis2 = h.getAnalysis();
            setTextOrDefault(2131296363, analysis2 != null ? analysis2.getWeaknesses() : null);
            Analysis analysis3 = h.getAnalysis();
            setTextOrDefault(2131296355, analysis3 != null ? analysis3.getLikes() : null);
            Analysis analysis4 = h.getAnalysis();
            setTextOrDefault(2131296351, analysis4 != null ? analysis4.getDislikes() : null);
            Analysis analysis5 = h.getAnalysis();
            setTextOrDefault(2131296349, analysis5 != null ? analysis5.getCompatible() : null);
            // Zodiac name from the enum constant, capitalized for the title formats below.
            String zodiac = AppUtils.INSTANCE.capitalize(UserPrefs.INSTANCE.getZodiac().name());
            View findViewById2 = it.findViewById(2131296362);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "root.findViewById<TextVi…d.analysis_summary_title)");
            ((TextView) findViewById2).setText(getString(2131820738, new Object[]{zodiac}));
            Analysis analysis6 = h.getAnalysis();
            setTextOrDefault(2131296361, analysis6 != null ? analysis6.getSummary() : null);
            View findViewById3 = it.findViewById(2131296358);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "root.findViewById<TextVi…R.id.analysis_male_title)");
            ((TextView) findViewById3).setText(getString(2131820736, new Object[]{zodiac}));
            Analysis analysis7 = h.getAnalysis();
            setTextOrDefault(2131296357, analysis7 != null ? analysis7.getMale() : null);
            View findViewById4 = it.findViewById(2131296354);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "root.findViewById<TextVi…id.analysis_female_title)");
            ((TextView) findViewById4).setText(getString(2131820734, new Object[]{zodiac}));
            Analysis analysis8 = h.getAnalysis();
            setTextOrDefault(2131296353, analysis8 != null ? analysis8.getFemale() : null);
            View findViewById5 = it.findViewById(2131297048);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "root.findViewById<TextVi…eriod_fragment_copyright)");
            ((TextView) findViewById5).setText(getString(2131820671, new Object[]{getString(2131820700)}));
        }
    }

    @Override
    public void applyTextSize(FontSize fontSize) {
        Intrinsics.checkNotNullParameter(fontSize, "fontSize");
        View it = getRootView2();
        if (it != null) {
            // Section title ids; sizes are in sp, e.g. LARGE sets 24 sp.
            Iterator titleIds = Arrays.asList(new Integer[]{Integer.valueOf(2131296360), Integer.valueOf(2131296364), Integer.valueOf(2131296356), Integer.valueOf(2131296352), Integer.valueOf(2131296350), Integer.valueOf(2131296362), Integer.valueOf(2131296358), Integer.valueOf(2131296354)}).iterator();
            while (titleIds.hasNext()) {
                View findViewById = it.findViewById(((Number) titleIds.next()).intValue());
                // Missing ids are skipped rather than failing.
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
                            // Reached only if FontSize gains a new constant not handled here.
                            throw new NoWhenBranchMatchedException();
                    }
                    textView.setTextSize(1, textSize);
                }
            }
            // Body ids match the text ids filled in showHoroscope; keep both lists in step.
            Iterator bodyIds = Arrays.asList(new Integer[]{Integer.valueOf(2131296359), Integer.valueOf(2131296363), Integer.valueOf(2131296355), Integer.valueOf(2131296351), Integer.valueOf(2131296349), Integer.valueOf(2131296361), Integer.valueOf(2131296357), Integer.valueOf(2131296353)}).iterator();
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
