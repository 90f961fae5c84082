package unnamed;

import androidx.viewpager.widget.ViewPager;

/**
 * Do-nothing defaults for page selection and scrolling; implementers still write the scroll-state
 * callback.
 */
public interface PageChangeListener extends ViewPager.f {
   public final class DefaultImpls {
      public static void onPageSelected(PageChangeListener $this, int position) {
      }

      public static void onPageScrolled(PageChangeListener $this, int position, float positionOffset, int positionOffsetPixels) {
      }
   }
}
