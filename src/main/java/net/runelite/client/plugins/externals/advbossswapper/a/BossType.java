/*
 * Bosses the config can select; the plugin handles only Graardor and K'ril.
 */
package net.runelite.client.plugins.externals.advbossswapper.a;

public enum BossType {
    DAGANNOTH_KINGS,
    GENERAL_GRAARDOR,
    KRIL_TSUTSAROTH
}
