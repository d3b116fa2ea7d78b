// Stand-in of the game client: only the members that this project calls.
package net.runelite.api.coords;

public class WorldArea {
}
