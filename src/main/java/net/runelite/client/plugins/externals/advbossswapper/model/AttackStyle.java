/*
 * Links each NPC attack style to the protection prayer that blocks it; ranged maps to protect from
 * missiles.
 */
package net.runelite.client.plugins.externals.advbossswapper.model;

import net.runelite.api.Prayer;

public enum AttackStyle {
    MELEE(Prayer.PROTECT_FROM_MELEE),
    RANGED(Prayer.PROTECT_FROM_MISSILES),
    MAGIC(Prayer.PROTECT_FROM_MAGIC);

    private final Prayer prayer;

    AttackStyle(Prayer prayer) { this.prayer = prayer; }

    public Prayer getPrayer() { return this.prayer; }
}
