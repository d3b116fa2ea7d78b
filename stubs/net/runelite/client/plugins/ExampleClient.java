// Stand-in of the game client: the example that plays the client's part. It builds the plug-in with
// Guice, starts it, and turns commands read from standard input into key presses, config changes and
// game events (see the README).
package net.runelite.client.plugins;

import com.google.inject.Guice;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.runelite.api.Client;
import net.runelite.api.NPC;
import net.runelite.api.Prayer;
import net.runelite.api.events.GameTick;
import net.runelite.api.events.NpcDespawned;
import net.runelite.api.events.NpcSpawned;
import net.runelite.client.config.ConfigGroup;
import net.runelite.client.config.ConfigManager;
import net.runelite.client.eventbus.Subscribe;
import net.runelite.client.game.NpcManager;
import net.runelite.client.input.KeyManager;
import net.runelite.client.plugins.externals.advbossswapper.AdvBossSwapperConfig;
import net.runelite.client.plugins.externals.advbossswapper.AdvBossSwapperPlugin;

public class ExampleClient {
    private static final String CONFIG_GROUP = AdvBossSwapperConfig.class.getAnnotation(ConfigGroup.class).value();

    private final Client client = new Client();
    public final Plugin plugin = new AdvBossSwapperPlugin();
    private final ConfigManager configManager = new ConfigManager();
    private final KeyManager keyManager = new KeyManager();
    private final Map<Integer, NPC> npcs = new HashMap<>();
    private int tick;

    // the client installs the plug-in as a module beside its own parts, then injects it
    public ExampleClient() {
        Guice.createInjector(plugin, binder -> {
            binder.bind(Client.class).toInstance(client);
            binder.bind(ConfigManager.class).toInstance(configManager);
            binder.bind(KeyManager.class).toInstance(keyManager);
            binder.bind(NpcManager.class).toInstance(new NpcManager());
        }).injectMembers(plugin);
    }

    public static void main(String[] args) throws Exception {
        ExampleClient example = new ExampleClient();
        example.plugin.startUp();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                example.run(line);
            } catch (Exception e) {
                System.out.println("bad command: " + line);
            }
        }
        example.plugin.shutDown();
    }

    public void run(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "set":
                configManager.setConfiguration(CONFIG_GROUP, words[1], words[2]);
                break;
            case "press":
                keyManager.press(words[1]);
                break;
            case "spawn":
                NPC spawned = new NPC(Integer.parseInt(words[1]));
                spawned.setInteracting(client.getLocalPlayer());
                npcs.put(spawned.getId(), spawned);
                post(new NpcSpawned(spawned));
                break;
            case "despawn":
                post(new NpcDespawned(npc(words[1])));
                npcs.remove(Integer.parseInt(words[1]));
                break;
            case "target":
                if (!words[2].matches("you|none")) {
                    throw new IllegalArgumentException(words[2]);
                }
                npc(words[1]).setInteracting(words[2].equals("you") ? client.getLocalPlayer() : null);
                break;
            case "anim":
                npc(words[1]).setAnimation(Integer.parseInt(words[2]));
                break;
            case "tick":
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < count; i++) {
                    post(new GameTick());
                    System.out.println("tick " + ++tick + ": " + activePrayer());
                }
                break;
            default:
                throw new IllegalArgumentException(words[0]);
        }
    }

    private NPC npc(String id) {
        return Objects.requireNonNull(npcs.get(Integer.parseInt(id)), id);
    }

    // hands the event to each of the plug-in's @Subscribe methods that takes it
    private void post(Object event) throws ReflectiveOperationException {
        // Events reach the plug-in whether or not it is started, while RuneLite's event bus
        // delivers only to plug-ins registered on start.
        for (Method method : plugin.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes()[0] == event.getClass()) {
                method.invoke(plugin, event);
            }
        }
    }

    public String activePrayer() {
        for (Prayer prayer : Prayer.values()) {
            if (client.isPrayerActive(prayer)) {
                return prayer.name();
            }
        }
        return "-";
    }
}
