/*
 * Empty final class that declares nothing, so it stores no state.
 */
package unnamed;

public final class ViewCache {}
