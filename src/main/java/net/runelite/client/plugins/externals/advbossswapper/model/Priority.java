/*
 * Numeric ranks, boss 2 over bodyguard 1, kept as ints so they can be compared or lowered.
 */
package net.runelite.client.plugins.externals.advbossswapper.model;

// a boss outranks its bodyguards
public enum Priority {
    BODYGUARD(1),
    BOSS(2);

    private final int value;

    Priority(int value) { this.value = value; }

    public int getValue() { return this.value; }
}
