/*
 * Binds BaseTierCache to MineTier.COPPER; onDestroyView runs the base teardown before emptying the
 * map, skipped while the map is null.
 */
package unnamed;

import java.util.HashMap;

public final class CopperTierCache extends BaseTierCache {

   private HashMap cache;


   @Override
   public MineTier getTier() {
      return MineTier.COPPER;
   }

   @Override
   public void clearCache() {
      HashMap cache = this.cache;
      if(cache != null) {
         cache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearCache();
   }
}
