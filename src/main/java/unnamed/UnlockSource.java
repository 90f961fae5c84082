/*
 * Names where an unlock came from; no behaviour is attached here.
 */
package unnamed;

public enum UnlockSource {
    NON_BILLING_MODULE,
    ARTICLE,
    FEATURE,
    WISH,
    PROFILE
}
