/*
 * Three combat styles as plain constants, carrying no prayer or other data.
 */
package net.runelite.client.plugins.externals.advbossswapper.b;

public enum OffensivePrayer {
    MELEE,
    RANGED,
    MAGIC
}
