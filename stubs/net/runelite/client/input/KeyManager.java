// Stand-in of the game client: only the members that this project calls.
package net.runelite.client.input;

import java.util.ArrayList;
import java.util.List;

import net.runelite.client.util.HotkeyListener;

public class KeyManager {
    private final List<HotkeyListener> listeners = new ArrayList<>();

    public void registerKeyListener(HotkeyListener listener) { listeners.add(listener); }

    public void unregisterKeyListener(HotkeyListener listener) { listeners.remove(listener); }

    // the user presses the key of this name, e.g. "F1"
    public void press(String key) {
        for (HotkeyListener listener : new ArrayList<>(listeners)) {
            listener.keyPressed(key);
        }
    }
}
