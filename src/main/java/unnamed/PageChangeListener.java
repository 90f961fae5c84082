package unnamed;

import androidx.viewpager.widget.ViewPager;

/**
 * Do-nothing defaults for page scrolling and scroll-state changes; implementers still write the
 * page-selected callback.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
   @Override
   default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   @Override
   default void onPageScrollStateChanged(int state) {
   }
}
