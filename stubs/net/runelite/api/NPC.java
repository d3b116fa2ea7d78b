// Stand-in of the game client: only the members that this project calls.
package net.runelite.api;

public class NPC extends Actor {
    private final int id;

    public NPC(int id) { this.id = id; }

    public int getId() { return id; }
}
