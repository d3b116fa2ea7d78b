// Stand-in of the game client: only the members that this project calls.
package net.runelite.client.config;

public class Keybind {
    public static final Keybind NOT_SET = new Keybind("");

    private final String key;

    public Keybind(String key) { this.key = key; }

    // a key that is not set matches no pressed key
    public boolean matches(String pressedKey) { return !key.isEmpty() && key.equals(pressedKey); }
}
