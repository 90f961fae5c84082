package unnamed;

/**
 * Posted on the EventBus when the stored subscription is cleared (access ended).
 */
public final class SubscriptionCancelledEvent {
}
