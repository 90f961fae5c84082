/*
 * Hands out one ad slot at a time for a named placement, drawing it from a shared AdQueue and
 * keeping it until the slot reports itself expired. getAd returns the cached slot or calls loadAd,
 * which takes the queue's head and wires click and impression callbacks that post HolderEvents on
 * the default EventBus. loadAd then empties the queue and, when the queue is cacheable or was
 * empty, starts a fresh slot that posts a QueueEvent once it has loaded.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.NoWhenBranchMatchedException;
import org.greenrobot.eventbus.EventBus;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public final class AdHolder {
   private final String name;
   private final AdQueue adUnit;
   private final long expirationMillis;
   /**
    * When set, getAd returns null without touching the cache or the queue.
    */
   private boolean disabled;
   private AdSlot cachedAd;

   public final String getName() {
      return this.name;
   }

   public final AdQueue getAdUnit() {
      return this.adUnit;
   }

   public final long getExpirationMillis() {
      return this.expirationMillis;
   }

   public final boolean isDisabled() {
      return this.disabled;
   }

   public final void setDisabled(boolean disabled) {
      this.disabled = disabled;
   }

   /**
    * Returns null when disabled, the cached slot while it has not expired, and otherwise whatever
    * loadAd takes from the queue, which may itself be null.
    */
   public final AdSlot getAd(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      AdSlot ad;
      if(this.disabled) {
         ad = null;
      } else {
         ad = this.cachedAd;
         if(ad == null) {
            ad = this.loadAd(context);
         } else {
            AdSlot cached = this.cachedAd;
            // The slot decides expiry and is given this holder to do so; an expired slot is
            // replaced here, not unloaded.
            if(cached.isExpired(this)) {
               ad = this.loadAd(context);
            }
         }
      }

      return ad;
   }

   private final AdSlot loadAd(final Context context) {
      AdSlot nextAd = this.adUnit.peekAd();
      final EventBus eventBus;
      if(nextAd != null) {
         eventBus = EventBus.getDefault();
         // Callbacks are attached only when a slot is taken, so its events name the holder that
         // handed it out.
         nextAd.setOnClicked(new AdSlotClickCallback(eventBus, this, nextAd));
         nextAd.setOnImpression(new AdSlotImpressionCallback(eventBus, this, nextAd));
      }

      // Cached even when null, so the next getAd tries the queue again.
      this.cachedAd = nextAd;
      // Removes the taken slot, and any queued behind it, from the queue.
      this.adUnit.clearAds();
      // A non-cacheable queue is refilled only when it was empty. Example: with slot A queued, a
      // cacheable queue returns A and now holds a new loading slot, while a non-cacheable one
      // returns A and is left empty.
      if(this.adUnit.isCacheable() || nextAd == null) {
         final AdSlot basicAd;
         switch(AdTypeSwitchMap.$EnumSwitchMapping$0[this.adUnit.getType().ordinal()]) {
         case 1:
            basicAd = (AdSlot)(new NativeAdSlot(this.adUnit.getId(), context, this.adUnit.getChoice()));
            break;
         case 2:
            basicAd = (AdSlot)(new InterstitialSlot(this.adUnit.getId(), context));
            break;
         // Reached only for a type with no mapping, whose table entry stays 0.
         default:
            throw new NoWhenBranchMatchedException();
         }

         // Receives the load time as a boxed Number, ignores it, and posts a QueueEvent for this
         // holder's queue.
         final class LoadedCallback extends Lambda implements Function1 {
            LoadedCallback() {
               super(1);
            }

            @Override
            public Object invoke(Object elapsed) {
               this.onLoaded(((Number)elapsed).longValue());
               return Unit.INSTANCE;
            }

            public final void onLoaded(long elapsed) {
               EventBus.getDefault().post(new QueueEvent(AdHolder.this.getAdUnit()));
            }
         }

         basicAd.setOnLoaded(new LoadedCallback());
         basicAd.load();
         // Queued while still loading, so a later holder can receive a slot whose load has not
         // finished.
         this.adUnit.enqueueAd(basicAd);
      }

      // Returns the slot taken from the queue, not the one just started, so on an empty queue the
      // caller gets null while the new load runs.
      return nextAd;
   }

   /**
    * Makes the next getAd go back to the queue, unless the holder is disabled.
    */
   public final void clearCachedAd() {
      this.cachedAd = (AdSlot)null;
   }

   public AdHolder(String name, AdQueue queue, long expirationMillis) {
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(queue, "queue");
      this.name = name;
      this.adUnit = queue;
      this.expirationMillis = expirationMillis;
   }

   // Bit 4 of the mask selects the default expiration of one hour.
   public AdHolder(String name, AdQueue queue, long expirationMillis, int defaultsMask, DefaultConstructorMarker marker) {
      this(name, queue, (defaultsMask & 4) != 0 ? TimeUnit.HOURS.toMillis(1L) : expirationMillis);
   }
}
