/*
 * Four tiers; the switch tables index their arrays by this declared order.
 */
package unnamed;

public enum MineTier {
   GOLD,
   SILVER,
   COPPER,
   MINE
}
