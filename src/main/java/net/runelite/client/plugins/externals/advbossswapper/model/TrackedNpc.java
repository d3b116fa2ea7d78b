package net.runelite.client.plugins.externals.advbossswapper.model;

import java.util.List;

import net.runelite.api.Actor;
import net.runelite.api.NPC;

public class TrackedNpc {
    private final NPC npc;
    private final int attackSpeed;
    private final AttackStyle attackStyle;
    private final Priority priority;
    private final List<Integer> attackAnimations;
    private Actor target;
    // -1 until an attack animation is seen
    private int ticksUntilAttack = -1;

    public TrackedNpc(NPC npc, int attackSpeed) {
        this.npc = npc;
        this.attackSpeed = attackSpeed;
        switch (npc.getId()) {
            case 2215: // General Graardor
                attackStyle = AttackStyle.MELEE;
                priority = Priority.BOSS;
                attackAnimations = List.of(7018, 7020, 7021);
                break;
            case 2216: // Sergeant Strongstack
                attackStyle = AttackStyle.MELEE;
                priority = Priority.BODYGUARD;
                attackAnimations = List.of(6154);
                break;
            case 2217: // Sergeant Steelwill
                attackStyle = AttackStyle.MAGIC;
                priority = Priority.BODYGUARD;
                attackAnimations = List.of(7071);
                break;
            case 2218: // Sergeant Grimspike
                attackStyle = AttackStyle.RANGED;
                priority = Priority.BODYGUARD;
                attackAnimations = List.of(7073);
                break;
            case 3129: // K'ril Tsutsaroth
                attackStyle = AttackStyle.MELEE;
                priority = Priority.BOSS;
                attackAnimations = List.of(6947, 6948, 6950);
                break;
            case 3130: // Tstanon Karlak
                attackStyle = AttackStyle.MELEE;
                priority = Priority.BODYGUARD;
                attackAnimations = List.of(64, 65);
                break;
            case 3131: // Zakl'n Gritch
                attackStyle = AttackStyle.RANGED;
                priority = Priority.BODYGUARD;
                attackAnimations = List.of(7077);
                break;
            case 3132: // Balfrug Kreeyath
                attackStyle = AttackStyle.MAGIC;
                priority = Priority.BODYGUARD;
                attackAnimations = List.of(4630);
                break;
            default:
                throw new IllegalArgumentException("no attack data for NPC " + npc.getId());
        }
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
