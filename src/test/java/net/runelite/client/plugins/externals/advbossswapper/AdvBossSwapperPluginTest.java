/*
 * Drives the plug-in through the example client's text commands and checks which protection prayer
 * is on after each tick. The example injects the plug-in but does not start it, so each test calls
 * startUp first.
 */
package net.runelite.client.plugins.externals.advbossswapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.runelite.client.plugins.ExampleClient;

import org.junit.jupiter.api.Test;

class AdvBossSwapperPluginTest {
    private final ExampleClient example = new ExampleClient();
    /**
     * startUp is protected in Plugin's package, so it is called through this package's subclass
     * type.
     */
    private final AdvBossSwapperPlugin plugin = (AdvBossSwapperPlugin) example.plugin;

    // runs the example's commands; answers the protection prayer on after each tick, "-" for none
    private List<String> run(String... lines) throws Exception {
        List<String> prayers = new ArrayList<>();
        for (String line : lines) {
            example.run(line);
            if (line.equals("tick")) {
                prayers.add(example.activePrayer());
            }
        }
        return prayers;
    }

    @Test
    void theStartedPluginPraysAgainstGraardor() throws Exception {
        plugin.startUp();
        assertEquals(Arrays.asList("PROTECT_FROM_MELEE", "-", "-", "-", "-", "PROTECT_FROM_MELEE", "-", "-"),
                run("set enable F1", "set boss GENERAL_GRAARDOR", "press F1", "spawn 2215", "anim 2215 7018",
                        "tick", "tick", "tick", "tick", "tick", "tick", "tick", "tick"));
    }

    @Test
    void theEnableKeyTurnsTheBotOnAndOff() throws Exception {
        // a restart leaves one listener, so one press still turns the bot on
        plugin.startUp();
        plugin.shutDown();
        plugin.startUp();
        // F2 is not the enable key, so tick 2 stays off; after the second F1 the bot changes
        // nothing, so melee from tick 3 stays on even after Graardor despawns.
        assertEquals(Arrays.asList("-", "-", "PROTECT_FROM_MELEE", "PROTECT_FROM_MELEE", "PROTECT_FROM_MELEE"),
                run("set enable F1", "set boss GENERAL_GRAARDOR", "spawn 2215", "tick", "press F2", "tick",
                        "press F1", "tick", "press F1", "despawn 2215", "tick", "tick"));
    }

    @Test
    void onlyTheSelectedBossesHandlerGetsTheEvents() throws Exception {
        plugin.startUp();
        // Steelwill's spawn brings no prayer in K'ril's room, and K'ril's own spawn brings melee.
        assertEquals(Arrays.asList("-", "-", "PROTECT_FROM_MELEE", "-"),
                run("set enable F1", "press F1", "spawn 2215", "tick", "set boss KRIL_TSUTSAROTH", "spawn 2217",
                        "tick", "spawn 3129", "tick", "set boss GENERAL_GRAARDOR", "tick"));
    }
}
