// Stand-in of the game client: only the members that this project calls.
package net.runelite.api.events;

import net.runelite.api.NPC;

public class NpcDespawned {
    private final NPC npc;

    public NpcDespawned(NPC npc) { this.npc = npc; }

    public NPC getNpc() { return npc; }
}
