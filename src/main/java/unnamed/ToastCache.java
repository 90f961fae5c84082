/*
 * Empty final class with no members, so it keeps no data at all.
 */
package unnamed;

public final class ToastCache {}
