// Stand-in of the game client: only the members that this project calls.
package net.runelite.client.game;

import java.util.Map;

public class NpcManager {
    // ticks between two attacks, by NPC id
    private static final Map<Integer, Integer> ATTACK_SPEEDS = Map.of(
            2215, 6, 2216, 5, 2217, 5, 2218, 5,
            3129, 6, 3130, 5, 3131, 5, 3132, 5);

    public int getAttackSpeed(int npcId) { return ATTACK_SPEEDS.getOrDefault(npcId, -1); }
}
