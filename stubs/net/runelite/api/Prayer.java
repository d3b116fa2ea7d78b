// Stand-in of the game client: only the members that this project calls.
package net.runelite.api;

public enum Prayer {
    PROTECT_FROM_MAGIC,
    PROTECT_FROM_MISSILES,
    PROTECT_FROM_MELEE
}
