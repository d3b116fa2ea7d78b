/*
 * Builds each boss handler with Guice from the stub client, a config proxy and the stub
 * NpcManager, then spawns NPCs, runs ticks and checks which protection prayer is on after each.
 * Every handler a test builds shares one client and one config manager. A prayer one room sets
 * therefore stays on for the next, and set() reaches handlers built earlier because the proxy
 * reads the stored value on each call.
 */
package net.runelite.client.plugins.externals.advbossswapper.tracking;

import static net.runelite.api.Prayer.PROTECT_FROM_MAGIC;
import static net.runelite.api.Prayer.PROTECT_FROM_MELEE;
import static net.runelite.api.Prayer.PROTECT_FROM_MISSILES;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.inject.Guice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Player;
import net.runelite.api.Prayer;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.game.NpcManager;
import net.runelite.client.plugins.externals.advbossswapper.AdvBossSwapperConfig;
import net.runelite.client.plugins.externals.advbossswapper.handlers.BossHandler;

import org.junit.jupiter.api.Test;

class BossHandlersTest {
    private final Client client = new Client();
    private final ConfigManager configManager = new ConfigManager();

    private BossHandler handler(Class<? extends BossHandler> type) {
        // A fresh injector per call gives each handler its own tracked list, while the bindings
        // share this test's client and config.
        return Guice.createInjector(binder -> {
            binder.bind(Client.class).toInstance(client);
            binder.bind(AdvBossSwapperConfig.class).toInstance(configManager.getConfig(AdvBossSwapperConfig.class));
            binder.bind(NpcManager.class).toInstance(new NpcManager());
        }).getInstance(type);
    }

    private void set(String key, String value) {
        // The group must match AdvBossSwapperConfig's @ConfigGroup value for the proxy to find the
        // key; otherwise the item's default is read.
        configManager.setConfiguration("AdvancedBossSwapper", key, value);
    }

    private NPC spawn(BossHandler handler, int id, int animation) {
        NPC npc = new NPC(id);
        // NPCs start out attacking the local player; an animation of -1, the stub Actor's starting
        // value, shows no attack.
        npc.setInteracting(client.getLocalPlayer());
        npc.setAnimation(animation);
        handler.trackNpc(0L, npc, (short) 1);
        return npc;
    }

    // runs the ticks with keys that take the normal path; answers the protection prayer on after each
    private List<Prayer> ticks(BossHandler handler, int count) {
        List<Prayer> prayers = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            handler.updateTargets((short) 0, 1, (char) 1);
            Prayer on = null;
            // The stub client keeps at most one protection prayer on, so the loop finds one or
            // none.
            for (Prayer prayer : Prayer.values()) {
                if (client.isPrayerActive(prayer)) {
                    on = prayer;
                }
            }
            prayers.add(on);
        }
        return prayers;
    }

    @Test
    void graardorsRoomPraysTheTickBeforeEachHitAndTheBossFirst() {
        set("prePray", "false");
        BossHandler handler = handler(NpcAttackTracker.class);
        NPC graardor = spawn(handler, 2215, 7018);
        NPC grimspike = spawn(handler, 2218, -1);
        assertEquals(Arrays.asList((Prayer) null), ticks(handler, 1));
        grimspike.setAnimation(7073);
        // on tick 6 both are about to hit and the boss's prayer wins; on 11 Grimspike is, on 12 Graardor
        assertEquals(Arrays.asList(null, null, null, null, PROTECT_FROM_MELEE, null, null, null, null,
                PROTECT_FROM_MISSILES, PROTECT_FROM_MELEE), ticks(handler, 11));
        // With speeds 6 and 5 from NpcManager, Graardor's prayer ticks were 6 and 12 and
        // Grimspike's 6 and 11. With Graardor gone, Grimspike's next, tick 16, is the fourth of
        // these seven.
        handler.untrackNpc(0, (short) 1, (short) 1, graardor);
        assertEquals(Arrays.asList(null, null, null, PROTECT_FROM_MISSILES, null, null, null),
                ticks(handler, 7));
    }

    @Test
    void krilsRoomPraysTheConfiguredPrayerOnKrilsAttackTick() {
        set("prePray", "false");
        set("krilPrayer", "PROTECT_FROM_MAGIC");
        BossHandler handler = handler(NpcAttackTracker2.class);
        NPC kril = spawn(handler, 3129, 6948);
        NPC zakln = spawn(handler, 3131, 7077);
        // Zakl'n's hits are prayed on ticks 5 and 10 and K'ril's on 6 and 12, with K'ril's prayer
        // taken from krilPrayer rather than from his melee style.
        assertEquals(Arrays.asList(null, null, null, null, PROTECT_FROM_MISSILES, PROTECT_FROM_MAGIC,
                null, null, null, PROTECT_FROM_MISSILES, null, PROTECT_FROM_MAGIC), ticks(handler, 12));
        // an NPC attacking someone else is no threat; a despawned one is gone
        zakln.setInteracting(null);
        handler.untrackNpc(0, (short) 1, (short) 1, kril);
        // Zakl'n's next hit would fall on tick 15, the third of these ticks, yet it is not prayed
        // against.
        assertEquals(Arrays.asList(null, null, null, null, null, null, null), ticks(handler, 7));
    }

    @Test
    void justSpawnedNpcsArePrePrayedByPriorityOnlyWhenGuessing() {
        for (boolean guess : new boolean[]{true, false}) {
            set("prePray", String.valueOf(guess));
            BossHandler graardorsRoom = handler(NpcAttackTracker.class);
            // Neither NPC shows an animation, so any prayer here is a guess, and Graardor's melee
            // wins over Steelwill's magic.
            spawn(graardorsRoom, 2217, -1);
            spawn(graardorsRoom, 2215, -1);
            // In the false pass the melee prayer from the true pass is still on in the shared
            // client, so the expected null also needs the tick to turn it off.
            assertEquals(Arrays.asList(guess ? PROTECT_FROM_MELEE : null), ticks(graardorsRoom, 1));
            BossHandler krilsRoom = handler(NpcAttackTracker2.class);
            spawn(krilsRoom, 3132, -1);
            spawn(krilsRoom, 3129, -1);
            assertEquals(Arrays.asList(guess ? PROTECT_FROM_MELEE : null), ticks(krilsRoom, 1));
        }
    }

    @Test
    void aGuessedBossAttackingSomeoneElseRanksOneLowerAndLosesTheTie() {
        set("prePray", "true");
        BossHandler graardorsRoom = handler(NpcAttackTracker.class);
        spawn(graardorsRoom, 2217, -1);
        spawn(graardorsRoom, 2215, -1).setInteracting(new Player());
        // Graardor, attacking another player, drops from rank 2 to 1, level with Steelwill, and
        // Steelwill's magic wins the tie; Balfrug does the same against K'ril.
        assertEquals(Arrays.asList(PROTECT_FROM_MAGIC), ticks(graardorsRoom, 1));
        BossHandler krilsRoom = handler(NpcAttackTracker2.class);
        spawn(krilsRoom, 3132, -1);
        spawn(krilsRoom, 3129, -1).setInteracting(new Player());
        assertEquals(Arrays.asList(PROTECT_FROM_MAGIC), ticks(krilsRoom, 1));
    }

    @Test
    void aTickWithNothingToPrayAgainstTurnsTheProtectionOffOnlyWhenSoConfigured() {
        set("prePray", "false");
        BossHandler handler = handler(NpcAttackTracker.class);
        spawn(handler, 2216, 6154);
        // Strongstack's attack, seen on tick 1 with speed 5, is prayed against on tick 5.
        assertEquals(Arrays.asList(null, null, null, null, PROTECT_FROM_MELEE), ticks(handler, 5));
        set("disablePrayer", "false");
        // Ticks 6 and 7 have nothing to pray against, yet melee stays on while disablePrayer is
        // false.
        assertEquals(Arrays.asList(PROTECT_FROM_MELEE, PROTECT_FROM_MELEE), ticks(handler, 2));
        set("disablePrayer", "true");
        assertEquals(Arrays.asList((Prayer) null), ticks(handler, 1));
    }

    @Test
    void npcsOfAnotherRoomAndNullNpcsAreIgnored() {
        set("prePray", "false");
        BossHandler graardorsRoom = handler(NpcAttackTracker.class);
        BossHandler krilsRoom = handler(NpcAttackTracker2.class);
        for (BossHandler handler : new BossHandler[]{graardorsRoom, krilsRoom}) {
            // A null NPC must be tracked and untracked without throwing.
            handler.trackNpc(0L, null, (short) 1);
            handler.untrackNpc(0, (short) 1, (short) 1, null);
        }
        spawn(graardorsRoom, 3129, 6947);
        spawn(krilsRoom, 2215, 7018);
        // Seven ticks outlast either boss's 6-tick attack speed, so a tracked hit would have shown
        // a prayer.
        assertEquals(Arrays.asList(null, null, null, null, null, null, null), ticks(graardorsRoom, 7));
        assertEquals(Arrays.asList(null, null, null, null, null, null, null), ticks(krilsRoom, 7));
    }
}
