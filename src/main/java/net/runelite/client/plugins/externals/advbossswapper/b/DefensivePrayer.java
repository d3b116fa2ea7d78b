/*
 * Maps each of the three protection prayers to the client's Prayer constant; applyPrayer walks
 * them all to turn protection off.
 */
package net.runelite.client.plugins.externals.advbossswapper.b;

import net.runelite.api.Prayer;

public enum DefensivePrayer {
    PROTECT_FROM_MAGIC(Prayer.PROTECT_FROM_MAGIC),
    PROTECT_FROM_MISSILES(Prayer.PROTECT_FROM_MISSILES),
    PROTECT_FROM_MELEE(Prayer.PROTECT_FROM_MELEE);

    private final Prayer prayer;

    DefensivePrayer(Prayer prayer) { this.prayer = prayer; }

    public Prayer getPrayer() { return this.prayer; }
}
