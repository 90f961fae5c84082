/*
 * Names purchase flow states; no order or transitions are defined here.
 */
package unnamed;

public enum PurchaseState {
    NOT_STARTED,
    STARTED,
    PAID,
    PENDING,
    VERIFIED,
    ACKNOWLEDGED,
    FAILED,
    LOADING_REWARD_AD
}
