/*
 * Two plain constants with no fields or behaviour of their own.
 */
package unnamed;

@SuppressWarnings("unused")
public enum PalmInfoKind {
    DIY_DESC,
    PALM_TYPE
}
