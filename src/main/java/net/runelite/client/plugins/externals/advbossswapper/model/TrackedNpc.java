/*
 * Holds what a handler needs to time one NPC's attacks. The constructor fixes its style, rank and
 * attack animation ids from the NPC id and stores the attack speed the caller passes. The target
 * and the countdown change only through their setters. Only the eight ids of the Graardor and
 * K'ril rooms are known; any other id throws, so an id must be checked before one is built.
 */
package net.runelite.client.plugins.externals.advbossswapper.model;

import java.util.List;

import net.runelite.api.Actor;
import net.runelite.api.NPC;

public class TrackedNpc {
    private final NPC npc;
    /**
     * Ticks between two attacks, supplied by the caller; the id switch does not set it.
     */
    private final int attackSpeed;
    private AttackStyle attackStyle;
    private Priority priority;
    private List<Integer> attackAnimations;
    private Actor target;
    // -1 until an attack animation is seen
    private int ticksUntilAttack = -1;

    public TrackedNpc(NPC npc, int attackSpeed) {
        this.npc = npc;
        this.attackSpeed = attackSpeed;
        // A null npc fails here with NullPointerException.
        switch (npc.getId()) {
            case 2215: // General Graardor
                describe(AttackStyle.MELEE, Priority.BOSS, 7018, 7020, 7021);
                break;
            case 2216: // Sergeant Strongstack
                describe(AttackStyle.MELEE, Priority.BODYGUARD, 6154);
                break;
            case 2217: // Sergeant Steelwill
                describe(AttackStyle.MAGIC, Priority.BODYGUARD, 7071);
                break;
            case 2218: // Sergeant Grimspike
                describe(AttackStyle.RANGED, Priority.BODYGUARD, 7073);
                break;
            case 3129: // K'ril Tsutsaroth
                describe(AttackStyle.MELEE, Priority.BOSS, 6947, 6948, 6950);
                break;
            case 3130: // Tstanon Karlak
                describe(AttackStyle.MELEE, Priority.BODYGUARD, 64, 65);
                break;
            case 3131: // Zakl'n Gritch
                describe(AttackStyle.RANGED, Priority.BODYGUARD, 7077);
                break;
            case 3132: // Balfrug Kreeyath
                describe(AttackStyle.MAGIC, Priority.BODYGUARD, 4630);
                break;
            default:
                throw new IllegalArgumentException("no attack data for NPC " + npc.getId());
        }
    }

    private void describe(AttackStyle attackStyle, Priority priority, Integer... attackAnimations) {
        this.attackStyle = attackStyle;
        this.priority = priority;
        // List.of copies the ids into an unmodifiable list, so getAttackAnimations hands out a
        // list that callers cannot change.
        this.attackAnimations = List.of(attackAnimations);
    }

    public NPC getNpc() { return this.npc; }

    public Actor getTarget() { return this.target; }

    public void setTarget(Actor target) { this.target = target; }

    public int getTicksUntilAttack() { return this.ticksUntilAttack; }

    public void setTicksUntilAttack(int ticksUntilAttack) { this.ticksUntilAttack = ticksUntilAttack; }

    public int getAttackSpeed() { return this.attackSpeed; }

    public List<Integer> getAttackAnimations() { return this.attackAnimations; }

    public AttackStyle getAttackStyle() { return this.attackStyle; }

    public Priority getPriority() { return this.priority; }
}
