package net.runelite.client.plugins.externals.advbossswapper.a.a;

import net.runelite.api.Player;

class AttackContext {
    private final EventSource source;
    private final EventSource.EventSourceType sourceType;
    private final Player player;
    private final int index;

    AttackContext(EventSource source, EventSource.EventSourceType sourceType, Player player, int index) {
        this.source = source;
        this.sourceType = sourceType;
        this.player = player;
        this.index = index;
    }

    public EventSource getSource() { return this.source; }

    public EventSource.EventSourceType getSourceType() { return this.sourceType; }

    public Player getPlayer() { return this.player; }

    public int getIndex() { return this.index; }
}
