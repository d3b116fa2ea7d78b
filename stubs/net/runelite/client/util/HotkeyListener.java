// Stand-in of the game client: only the members that this project calls.
package net.runelite.client.util;

import java.util.function.Supplier;

import net.runelite.client.config.Keybind;

public abstract class HotkeyListener {
    private final Supplier<Keybind> keybind;

    public HotkeyListener(Supplier<Keybind> keybind) { this.keybind = keybind; }

    /**
     * Takes a key name here, unlike RuneLite, whose keyPressed receives a KeyEvent.
     */
    public void keyPressed(String key) {
        if (keybind.get().matches(key)) {
            hotkeyPressed();
        }
    }

    public abstract void hotkeyPressed();
}
