package net.runelite.client.plugins.externals.advbossswapper.handlers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Prayer;
import net.runelite.client.game.NpcManager;
import net.runelite.client.plugins.externals.advbossswapper.AdvBossSwapperConfig;
import net.runelite.client.plugins.externals.advbossswapper.b.DefensivePrayer;
import net.runelite.client.plugins.externals.advbossswapper.model.TrackedNpc;

// the handler of one boss's room: it tracks the room's NPCs and sets the protection prayer each tick
public abstract class BossHandler {
    /**
     * A subclass is built by injection, so these fields are null inside the constructor and only
     * usable afterwards.
     */
    @Inject
    protected Client client;

    @Inject
    protected AdvBossSwapperConfig config;

    @Inject
    protected NpcManager npcManager;

    protected final List<TrackedNpc> trackedNpcs = new ArrayList<>();

    protected BossHandler(String name) {
    }

    /**
     * The plugin calls this once per game tick, only while enabled. This base version changes
     * nothing.
     */
    public void updateTargets(short keyHigh, int keyMiddle, char keyLow) {
    }

    /**
     * The plugin passes every spawn to the selected handler, including null NPCs and other rooms'
     * NPCs. The tests expect these to be ignored without throwing. TrackedNpc throws for unknown
     * ids, so ids must be filtered before building one.
     */
    public abstract void trackNpc(long seed, NPC npc, short seedLow);

    /**
     * Like trackNpc, this gets null NPCs and NPCs the handler never tracked.
     */
    public abstract void untrackNpc(int keyHigh, short keyMiddle, short keyLow, NPC npc);

    // a prayer is turned on unless it is on already; with none, the protection prayer is turned off if so configured
    protected void applyPrayer(char keyHigh, int keyMiddle, Prayer prayer, char keyLow) {
        if (prayer != null) {
            if (!client.isPrayerActive(prayer)) {
                client.setPrayerActive(prayer, true);
            }
            // Once a prayer is given, the disable setting is not consulted.
            return;
        }
        if (!config.disableDefensivePrayers()) {
            return;
        }
        // Every protection prayer is tried, because which one is on is not tracked here.
        for (DefensivePrayer defensivePrayer : DefensivePrayer.values()) {
            if (client.isPrayerActive(defensivePrayer.getPrayer())) {
                client.setPrayerActive(defensivePrayer.getPrayer(), false);
            }
        }
    }
}
