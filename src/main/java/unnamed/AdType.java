/*
 * Kinds of slot AdHolder builds: NATIVE gives a native slot, INSERT an interstitial one.
 */
package unnamed;

public enum AdType {
   NATIVE,
   INSERT;
}
