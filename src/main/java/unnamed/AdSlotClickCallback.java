/*
 * Click hook that AdHolder.loadAd attaches to a slot it hands out; each call posts a CLICK
 * HolderEvent naming that holder on the EventBus given at construction and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import org.greenrobot.eventbus.EventBus;

final class AdSlotClickCallback extends Lambda implements Function0 {
   final EventBus $eventBus;
   final AdHolder this$0;
   final AdSlot $ad;

   @Override
   public Object invoke() {
      this.reportClick();
      return Unit.INSTANCE;
   }

   public final void reportClick() {
      this.$eventBus.post(new HolderEvent(this.this$0, HolderEvent.EventType.CLICK));
   }

   AdSlotClickCallback(EventBus eventBus, AdHolder holder, AdSlot ad) {
      super(0);
      this.$eventBus = eventBus;
      this.this$0 = holder;
      this.$ad = ad;
   }
}
