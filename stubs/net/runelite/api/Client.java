// Stand-in of the game client: only the members that this project calls.
package net.runelite.api;

public class Client {
    private final Player localPlayer = new Player();
    // the game keeps at most one protection prayer on at a time
    private Prayer protectionPrayer;

    public Player getLocalPlayer() { return localPlayer; }

    public boolean isPrayerActive(Prayer prayer) { return prayer == protectionPrayer; }

    public void setPrayerActive(Prayer prayer, boolean active) {
        if (active) {
            protectionPrayer = prayer;
        } else if (prayer == protectionPrayer) {
            protectionPrayer = null;
        }
    }
}
