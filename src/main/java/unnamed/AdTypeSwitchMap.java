/*
 * Maps AdType ordinals to the case numbers in AdHolder.loadAd's switch; an unmapped type stays 0.
 */
package unnamed;

public final class AdTypeSwitchMap {
   public static final int[] $EnumSwitchMapping$0 = new int[AdType.values().length];

   static {
      $EnumSwitchMapping$0[AdType.NATIVE.ordinal()] = 1;
      $EnumSwitchMapping$0[AdType.INSERT.ordinal()] = 2;
   }
}
