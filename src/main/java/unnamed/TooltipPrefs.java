/*
 * Stores the gallery tooltip flag under one Prefs key. The getter reads Prefs with a false
 * default, and the setter writes Prefs and a private static copy.
 */
package unnamed;

public final class TooltipPrefs {
    private TooltipPrefs() {
    }

    public final boolean isTooltipGallery() {
        return Prefs.getBoolean("tooltip_gallery", false);
    }

    public final void setTooltipGallery(boolean flag) {
        tooltipGallery = flag;
        Prefs.putBoolean("tooltip_gallery", flag);
    }

    public static final TooltipPrefs INSTANCE = new TooltipPrefs();
    private static boolean tooltipGallery;

}
