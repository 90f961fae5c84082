package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * event carrying an ad holder and the action that happened on it
 * */
public final class HolderEvent {
    private final AdHolder holder;
    private final EventType action;

    public final AdHolder getHolder() {
        return this.holder;
    }

    public final EventType getAction() {
        return this.action;
    }

    /**
     * could be click or impression
     * */
    public enum EventType {
        CLICK,
        IMPRESSION
    }

    public HolderEvent(AdHolder holder, EventType action) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(action, "action");
        this.holder = holder;
        this.action = action;
    }
}
