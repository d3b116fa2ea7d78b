/*
 * Passes game events to the handler of the boss chosen in config, and lets a hotkey switch prayer
 * changes on and off. Spawns and despawns reach that handler even while the bot is off, so it
 * already knows the room's NPCs when switched on. Ticks, which bring the prayer changes, pass only
 * while it is on. The handler is looked up afresh for each event, so a boss change sends later
 * events to the other handler.
 */
package net.runelite.client.plugins.externals.advbossswapper;

import com.google.inject.Provides;

import javax.inject.Inject;

import net.runelite.api.events.GameTick;
import net.runelite.api.events.NpcDespawned;
import net.runelite.api.events.NpcSpawned;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.input.KeyManager;
import net.runelite.client.plugins.Plugin;
import net.runelite.client.plugins.PluginDescriptor;
import net.runelite.client.plugins.externals.advbossswapper.handlers.BossHandler;
import net.runelite.client.plugins.externals.advbossswapper.tracking.NpcAttackTracker;
import net.runelite.client.plugins.externals.advbossswapper.tracking.NpcAttackTracker2;
import net.runelite.client.util.HotkeyListener;

@PluginDescriptor(name = "Advanced Boss Swapper", description = "Swaps protection prayers against a boss and its bodyguards.")
public class AdvBossSwapperPlugin extends Plugin {
    // keys that take the handlers' normal path: high part >= 0, middle part > 0, low char non-zero
    private static final short KEY_HIGH = 0;
    private static final int KEY_MIDDLE = 1;
    private static final char KEY_LOW = 1;

    @Inject
    private AdvBossSwapperConfig config;

    @Inject
    private KeyManager keyManager;

    @Inject
    private NpcAttackTracker graardorHandler;

    @Inject
    private NpcAttackTracker2 krilHandler;

    // the bot changes no prayer until the enable key is pressed; a second press turns it off again
    private boolean enabled;

    /**
     * Field initializers run before Guice injects config, so the keybind is read through a lambda
     * rather than at construction, when config would still be null.
     */
    private final HotkeyListener enableListener = new HotkeyListener(() -> config.enableKeybind()) {
        @Override
        public void hotkeyPressed() {
            // Neither startUp nor shutDown resets this flag, so a restart keeps the bot on or off
            // as it was.
            enabled = !enabled;
        }
    };

    @Provides
    AdvBossSwapperConfig provideConfig(ConfigManager configManager) {
        return configManager.getConfig(AdvBossSwapperConfig.class);
    }

    @Override
    protected void startUp() {
        keyManager.registerKeyListener(enableListener);
    }

    @Override
    protected void shutDown() {
        // Removing the same listener instance that startUp added means a restart leaves one
        // listener, not two.
        keyManager.unregisterKeyListener(enableListener);
    }

    @Subscribe
    public void onGameTick(GameTick event) {
        BossHandler handler = selectedHandler();
        if (enabled && handler != null) {
            handler.updateTargets(KEY_HIGH, KEY_MIDDLE, KEY_LOW);
        }
    }

    @Subscribe
    public void onNpcSpawned(NpcSpawned event) {
        BossHandler handler = selectedHandler();
        if (handler != null) {
            handler.trackNpc(KEY_HIGH, event.getNpc(), (short) KEY_LOW);
        }
    }

    @Subscribe
    public void onNpcDespawned(NpcDespawned event) {
        BossHandler handler = selectedHandler();
        if (handler != null) {
            handler.untrackNpc(KEY_HIGH, (short) KEY_MIDDLE, (short) KEY_LOW, event.getNpc());
        }
    }

    // Dagannoth Kings has no handler here
    private BossHandler selectedHandler() {
        switch (config.bossSelection()) {
            case GENERAL_GRAARDOR:
                return graardorHandler;
            case KRIL_TSUTSAROTH:
                return krilHandler;
            default:
                // A null handler makes all three event methods do nothing.
                return null;
        }
    }
}
