// Stand-in for AHBottomNavigation (com.aurelhubert:ahbottomnavigation), whose served builds need the
// old support libraries: one tab of the bottom bar, a title and an icon.
package com.aurelhubert.ahbottomnavigation;

public class AHBottomNavigationItem {
    final int titleRes;
    final int drawableRes;

    /**
     * colorRes is ignored here, unlike the library's item, which keeps it for coloured mode.
     */
    public AHBottomNavigationItem(int titleRes, int drawableRes, int colorRes) {
        this.titleRes = titleRes;
        this.drawableRes = drawableRes;
    }
}
