package net.runelite.client.plugins.externals.advbossswapper.a.a;

import java.util.ArrayList;
import java.util.List;

import net.runelite.api.Hitsplat;
import net.runelite.api.Player;
import net.runelite.api.coords.WorldArea;

class PlayerSnapshot {
    private final Player player;
    private final List<Hitsplat> hitsplats;
    private WorldArea area;

    PlayerSnapshot(Player player)
    {
        this.player = player;
        this.hitsplats = new ArrayList<>();
    }

    Player getPlayer() { return this.player; }

    WorldArea getArea() { return this.area; }

    void setArea(WorldArea area) { this.area = area; }

    List<Hitsplat> getHitsplats() { return this.hitsplats; }
}
