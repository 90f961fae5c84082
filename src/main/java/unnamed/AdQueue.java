/*
 * Thread-safe FIFO of ad slots for one ad unit, bundled with the unit's settings (id, type, choice
 * position, cacheability) and three request callbacks. Holders peek the head, clear the queue and
 * enqueue a replacement slot. setSlot instead installs a single slot for the next holder to take.
 * Removal here only drops references and never unloads a slot.
 */
package unnamed;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class AdQueue {
   /**
    * A ConcurrentLinkedQueue, so adds, clears and peeks may come from different threads.
    */
   private final ConcurrentLinkedQueue<AdSlot> adQueue;
   /**
    * Kept apart from the queue: a holder taking the queued slot leaves this reference set until
    * unload or the next setSlot.
    */
   private AdSlot slot;
   /**
    * AdHolder reads it each time it builds a slot, so a change applies to slots built afterwards.
    */
   private String id;
   private final boolean cacheable;
   private final String name;
   private final AdType type;
   private final ChoicePosition choice;
   private final Function0<Unit> onAdRequestSend;
   private final Function0<Unit> onAdRequestFail;
   private final Function1<Long, Unit> onAdRequestDone;

   public final void setId(String id) {
      Intrinsics.checkNotNullParameter(id, "<set-?>");
      this.id = id;
   }

   public final String getId() {
      return this.id;
   }

   public final boolean isCacheable() {
      return this.cacheable;
   }

   public final AdType getType() {
      return this.type;
   }

   public final ChoicePosition getChoice() {
      return this.choice;
   }

   public final Function0<Unit> getOnAdRequestSend() {
      return this.onAdRequestSend;
   }

   public final Function0<Unit> getOnAdRequestFail() {
      return this.onAdRequestFail;
   }

   public final Function1<Long, Unit> getOnAdRequestDone() {
      return this.onAdRequestDone;
   }

   /**
    * Appends at the tail; a null slot fails the parameter check.
    */
   public final void enqueueAd(AdSlot ad) {
      Intrinsics.checkNotNullParameter(ad, "ad");
      this.adQueue.add(ad);
   }

   public final AdSlot peekAd() {
      // The head without removing it, or null when the queue is empty.
      return (AdSlot)CollectionsKt.elementAtOrNull((Iterable)this.adQueue, 0);
   }

   public final void clearAds() {
      this.adQueue.clear();
   }

   /**
    * The slot AdManager.loadAds built last for this queue. Setting it replaces the queued slots
    * with it (without unloading them), so the next holder to take an ad gets it.
    */
   public final AdSlot getSlot() {
      return this.slot;
   }

   public final void setSlot(AdSlot slot) {
      this.slot = slot;
      // Clearing first leaves the new slot as the only entry, and therefore the head.
      this.clearAds();
      this.enqueueAd(slot);
   }

   /**
    * Forgets the slot and every queued one, so the next loadAds or holder request starts afresh.
    */
   public final void unload() {
      this.slot = null;
      this.clearAds();
   }

   /**
    * Every argument is checked non-null; the queue starts empty and the slot starts null.
    */
   public AdQueue(String id, boolean cacheable, String name, AdType type, ChoicePosition choice, Function0<Unit> onAdRequestSend, Function0<Unit> onAdRequestFail, Function1<? super Long, Unit> onAdRequestDone) {
      Intrinsics.checkNotNullParameter(id, "id");
      Intrinsics.checkNotNullParameter(name, "name");
      Intrinsics.checkNotNullParameter(type, "type");
      Intrinsics.checkNotNullParameter(choice, "choice");
      Intrinsics.checkNotNullParameter(onAdRequestSend, "onAdRequestSend");
      Intrinsics.checkNotNullParameter(onAdRequestFail, "onAdRequestFail");
      Intrinsics.checkNotNullParameter(onAdRequestDone, "onAdRequestDone");
      this.id = id;
      this.cacheable = cacheable;
      this.name = name;
      this.type = type;
      this.choice = choice;
      this.onAdRequestSend = onAdRequestSend;
      this.onAdRequestFail = onAdRequestFail;
      this.onAdRequestDone = (Function1)onAdRequestDone;
      this.adQueue = new ConcurrentLinkedQueue();
   }

   // Bits 16, 32, 64 and 128 of the mask select the defaults for the last four arguments.
   public AdQueue(String id, boolean cacheable, String name, AdType type, ChoicePosition choice, Function0 onAdRequestSend, Function0 onAdRequestFail, Function1 onAdRequestDone, int defaultsMask, DefaultConstructorMarker marker) {
      this(id, cacheable, name, type,
            (defaultsMask & 16) != 0 ? ChoicePosition.TOP_LEFT : choice,
            (defaultsMask & 32) != 0 ? (Function0)AdUnitSendNoOp.INSTANCE : onAdRequestSend,
            (defaultsMask & 64) != 0 ? (Function0)AdUnitFailNoOp.INSTANCE : onAdRequestFail,
            (defaultsMask & 128) != 0 ? (Function1)AdUnitDoneNoOp.INSTANCE : onAdRequestDone);
   }
}
