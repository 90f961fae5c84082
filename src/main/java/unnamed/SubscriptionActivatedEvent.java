package unnamed;

/**
 * Posted on the EventBus when a purchase is stored as the subscription (access granted).
 */
public final class SubscriptionActivatedEvent {
}
