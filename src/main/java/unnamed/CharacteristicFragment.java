/*
 * Shows the character analysis page for a sign. onCreateView inflates the layout into rootView and
 * at once calls the base class's updateContent, which can lead back here through showHoroscope.
 * Both methods reach the view through getPageView and write nothing while it is null.
 * showHoroscope fills eight analysis fields and three sign-specific titles, and applyTextSize
 * resizes the eight section titles and eight bodies from the chosen FontSize.
 */
package unnamed;

import com.mivelor.zodiac.R;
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

public final class CharacteristicFragment extends BaseHoroscopeFragment {
    private HashMap _$_findViewCache;
    private View rootView;
    /**
     * This fixed period is what getPeriod reports, and it marks this page as the characteristic
     * one rather than a dated period.
     */
    private final HoroscopePeriod type = HoroscopePeriod.CHARACTERISTIC;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // rootView must be assigned before updateContent runs, because anything that calls
        // getPageView during that update would otherwise get null and skip the page.
        this.rootView = inflater.inflate(R.layout.fragment_horoscope_characteristic, container, false);
        updateContent();
        View view = this.rootView;
        // A null here fails at once with a NullPointerException instead of returning null to the
        // fragment framework.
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
        // Each field reads getAnalysis afresh and passes null when there is no analysis, so a
        // horoscope without one still sends all eight bodies through setTextOrDefault.
        Intrinsics.checkNotNullParameter(h, "horoscope");
        View it = getPageView();
        if (it != null) {
            Analysis analysis = h.getAnalysis();
            setTextOrDefault(R.id.analysis_strengths, analysis != null ? analysis.getStrengths() : null);
            Analysis analysis2 = h.getAnalysis();
            setTextOrDefault(R.id.analysis_weaknesses, analysis2 != null ? analysis2.getWeaknesses() : null);
            Analysis analysis3 = h.getAnalysis();
            setTextOrDefault(R.id.analysis_likes, analysis3 != null ? analysis3.getLikes() : null);
            Analysis analysis4 = h.getAnalysis();
            setTextOrDefault(R.id.analysis_dislikes, analysis4 != null ? analysis4.getDislikes() : null);
            Analysis analysis5 = h.getAnalysis();
            setTextOrDefault(R.id.analysis_compatible, analysis5 != null ? analysis5.getCompatible() : null);
            // The sign name in the three titles comes from the saved sign in UserPrefs, passed
            // through AppUtils.capitalize, not from the horoscope passed in.
            String zodiac = AppUtils.INSTANCE.capitalize(UserPrefs.INSTANCE.getZodiac().name());
            View findViewById2 = it.findViewById(R.id.analysis_summary_title);
            // Unlike the bodies, the titles are looked up directly and checked for null, so a
            // layout that lacks one of these ids throws here.
            Intrinsics.checkNotNullExpressionValue(findViewById2, "root.findViewById<TextVi…d.analysis_summary_title)");
            ((TextView) findViewById2).setText(getString(R.string.analysis_summary_title_format, new Object[]{zodiac}));
            Analysis analysis6 = h.getAnalysis();
            setTextOrDefault(R.id.analysis_summary, analysis6 != null ? analysis6.getSummary() : null);
            View findViewById3 = it.findViewById(R.id.analysis_male_title);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "root.findViewById<TextVi…R.id.analysis_male_title)");
            ((TextView) findViewById3).setText(getString(R.string.analysis_male_title_format, new Object[]{zodiac}));
            Analysis analysis7 = h.getAnalysis();
            setTextOrDefault(R.id.analysis_male, analysis7 != null ? analysis7.getMale() : null);
            View findViewById4 = it.findViewById(R.id.analysis_female_title);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "root.findViewById<TextVi…id.analysis_female_title)");
            ((TextView) findViewById4).setText(getString(R.string.analysis_female_title_format, new Object[]{zodiac}));
            Analysis analysis8 = h.getAnalysis();
            setTextOrDefault(R.id.analysis_female, analysis8 != null ? analysis8.getFemale() : null);
            View findViewById5 = it.findViewById(R.id.period_fragment_copyright);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "root.findViewById<TextVi…eriod_fragment_copyright)");
            ((TextView) findViewById5).setText(getString(R.string.copyright_, new Object[]{getString(R.string.characteristic_data_source)}));
        }
    }

    /**
     * Sizes come from two parallel tables: NORMAL gives 18 sp titles and 16 sp bodies, LARGE gives
     * 24 and 20, and XLARGE gives 27 and 24. super.applyTextSize is not called, so only these
     * sixteen views are resized here.
     */
    @Override
    public void applyTextSize(FontSize fontSize) {
        Intrinsics.checkNotNullParameter(fontSize, "fontSize");
        View it = getPageView();
        if (it != null) {
            Iterator titleIds = Arrays.asList(new Integer[]{Integer.valueOf(R.id.analysis_strengths_title), Integer.valueOf(R.id.analysis_weaknesses_title), Integer.valueOf(R.id.analysis_likes_title), Integer.valueOf(R.id.analysis_dislikes_title), Integer.valueOf(R.id.analysis_compatible_title), Integer.valueOf(R.id.analysis_summary_title), Integer.valueOf(R.id.analysis_male_title), Integer.valueOf(R.id.analysis_female_title)}).iterator();
            while (titleIds.hasNext()) {
                View findViewById = it.findViewById(((Number) titleIds.next()).intValue());
                // Ids absent from the layout are skipped, but a found view that is not a TextView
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
                            // Reached only by a FontSize constant outside the three handled ones,
                            // and it stops the resize part-way through.
                            throw new NoWhenBranchMatchedException();
                    }
                    // Unit 1 is TypedValue.COMPLEX_UNIT_SP, so the system font scale applies on
                    // top of these sizes.
                    textView.setTextSize(1, textSize);
                }
            }
            Iterator bodyIds = Arrays.asList(new Integer[]{Integer.valueOf(R.id.analysis_strengths), Integer.valueOf(R.id.analysis_weaknesses), Integer.valueOf(R.id.analysis_likes), Integer.valueOf(R.id.analysis_dislikes), Integer.valueOf(R.id.analysis_compatible), Integer.valueOf(R.id.analysis_summary), Integer.valueOf(R.id.analysis_male), Integer.valueOf(R.id.analysis_female)}).iterator();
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
