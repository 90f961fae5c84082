/*
 * Shows the LOVE horoscope category as a PredictionFragment page. onCreateView inflates the
 * category layout shared with the money, planets and wellness pages and keeps its root in
 * rootView, which getPageView returns. onDestroyView runs the parent's teardown first and then
 * empties _$_findViewCache when it exists.
 */
package unnamed;

import com.mivelor.zodiac.R;
import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public final class LoveFragment extends PredictionFragment {
   private View rootView;
   private HashMap _$_findViewCache;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      // attachToRoot is false, so the returned view is the layout root itself and the container
      // only supplies layout parameters.
      this.rootView = inflater.inflate(R.layout.fragment_horoscope_category, container, false);
      View view = this.rootView;
      if(view == null) {
         Intrinsics.throwNpe();
      }

      return view;
   }

   @Override
   public HoroscopeCategory getCategory() {
      return HoroscopeCategory.LOVE;
   }

   @Override
   public View getPageView() {
      return this.rootView;
   }

   @Override
   public void clearCache() {
      if(this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearCache();
   }
}
