/*
 * Tracks NPCs with ids 3129 to 3132 and, on each update, picks the protection prayer for the
 * tracked NPC whose attack is due and whose priority is highest, then hands it to the parent's
 * applyPrayer. trackNpc adds TrackedNpc entries and untrackNpc removes them from the inherited
 * trackedNpcs list, which updateTargets reads and counts down. Each public method packs its split
 * key arguments into one long and passes it, with a fixed cell number, to static helpers. Those
 * helpers link method handles lazily through CallSiteLinkCell slots, resolving classes, fields and
 * methods by reflection from entries kept in the shared decodeCache and decodeNames arrays.
 */
package net.runelite.client.plugins.externals.advbossswapper.tracking;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.inject.Singleton;

import net.runelite.api.NPC;
import net.runelite.api.Prayer;
import net.runelite.client.plugins.externals.advbossswapper.handlers.BossHandler;
import net.runelite.client.plugins.externals.advbossswapper.model.TrackedNpc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class NpcAttackTracker2 extends BossHandler {
    private static final Logger log;
    /**
     * Set at the end of the static block and handed to the BossHandler constructor by every
     * instance.
     */
    private static final String baseClassName;
    /**
     * Each slot holds either a String still waiting to be resolved or the Class, Field or Method
     * it resolved to; the resolvers check the entry's type to know whether work remains. Any index
     * produced by decodeString must be below 13.
     */
    private static final Object[] decodeCache = new Object[13];
    /**
     * Runs parallel to decodeCache; a non-null entry marks the slot as already decoded, which
     * makes decodeString return at once without decoding again.
     */
    private static final String[] decodeNames = new String[13];

    static
    {
        // Fills both lookup arrays before anything else in the class can read them.
        initConstants();
        char[] chars = "".toCharArray();
        int index = 0;
        // every character is XORed with 63 and a key that repeats every seven characters
        while (index < chars.length)
        {
            int key;
            switch (index % 7)
            {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 103;
                    break;
                case 4:
                    key = 41;
                    break;
                case 5:
                    key = 85;
                    break;
                default:
                    key = 74;
                    break;
            }
            // Worked example: at index 8, 8 % 7 is 1, so the key is 113 and the character is XORed
            // with 63 ^ 113 = 78.
            chars[index] = (char) (chars[index] ^ (63 ^ key));
            index++;
        }
        // Interned so that equal names share a single String instance; it is assigned before the
        // logger.
        baseClassName = new String(chars).intern();
        log = LoggerFactory.getLogger(NpcAttackTracker2.class);
    }

    public NpcAttackTracker2()
    {
        super(baseClassName);
    }

    @Override
    public void updateTargets(short keyHigh, int keyMiddle, char keyLow)
    {
        // keyHigh lands in bits 48 to 63, keyMiddle in bits 16 to 47 and keyLow in bits 0 to 15;
        // the shifts drop any sign extension. Example: keyHigh 1, keyMiddle 2, keyLow 3 give
        // 0x0001000000020003.
        long key = (long) keyHigh << 48 | (long) keyMiddle << 32 >>> 16 | (long) keyLow << 48 >>> 48;
        // Key for the parent's applyPrayer call; it is split back into three parts with the same
        // layout.
        long outKey = key ^ 0x5d5f5258b569L;
        // The parent's update runs before the per-NPC loop.
        super.updateTargets(keyHigh, keyMiddle, keyLow);
        // keyArray returns null, so flowKeys stays null for the rest of the method.
        int[] flowKeys = keyArray(0, -8896937136334753124L, key);
        // Stays null when no NPC qualifies, and applyPrayer then receives null.
        Prayer prayer = null;
        // Starting at -1 means any NPC whose priority value is 0 or more beats it on its first
        // comparison.
        int bestPriority = -1;

        // Breaking out of this labeled block skips applyPrayer but still runs the closing check
        // below.
        tracking:
        {
            Iterator<TrackedNpc> iterator = trackedNpcs.iterator();
            while (iterator.hasNext())
            {
                TrackedNpc tracked = iterator.next();
                try
                {
                    // The target is refreshed before the countdown, so the switch below compares
                    // against this tick's interaction.
                    tracked.setTarget(tracked.getNpc().getInteracting());
                    // a negative high key part or a flow key array ends the update without applying a prayer
                    if (keyHigh < 0 || flowKeys != null)
                    {
                        break tracking;
                    }

                    int ticks = tracked.getTicksUntilAttack();
                    // The counter only moves while keyMiddle is non-negative, and it stops at -1:
                    // a value of 0 becomes -1, and -1 is left alone. Example: an attack speed of 4
                    // reads 3, 2, 1, then 0, then -1 on the following ticks.
                    if (keyMiddle >= 0)
                    {
                        if (ticks >= 0)
                        {
                            tracked.setTicksUntilAttack(tracked.getTicksUntilAttack() - 1);
                        }
                        ticks = tracked.getTicksUntilAttack();
                    }

                    switch (ticks)
                    {
                        // Reached on the tick when the counter reads 1 after the decrement; a
                        // counter of 0 falls to the default case and picks nothing.
                        case 1:
                            // the NPC attacks on the next tick
                            if (tracked.getTarget() != client.getLocalPlayer())
                            {
                                break;
                            }
                            // A strictly greater priority is needed, so on a tie the NPC met first
                            // in iteration order keeps the prayer.
                            if (tracked.getPriority().getValue() <= bestPriority)
                            {
                                break;
                            }
                            prayer = tracked.getAttackStyle().getPrayer();
                            bestPriority = tracked.getPriority().getValue();
                            // NPC 3129 swaps in the configured prayer but still records its own
                            // priority as the best so far.
                            if (tracked.getNpc().getId() == 3129)
                            {
                                prayer = config.krilDefensivePrayer().getPrayer();
                            }
                            break;
                        // A counter of -1 means the cooldown has run out with no attack seen, so
                        // the prayer is picked ahead of time when the config allows it.
                        case -1:
                            if (!config.guessPrePrays())
                            {
                                break;
                            }
                            int priority = tracked.getPriority().getValue();
                            if (priority > bestPriority)
                            {
                                // NPCs that are not targeting the local player rank one lower
                                int adjusted = tracked.getTarget() == client.getLocalPlayer()
                                        ? tracked.getPriority().getValue()
                                        : tracked.getPriority().getValue() - 1;
                                // bestPriority is raised even when keyMiddle is negative, but the
                                // prayer is only changed when it is non-negative. Example:
                                // bestPriority 2 and an NPC with priority 3 that is not targeting
                                // the player give an adjusted value of 2, which is not greater, so
                                // nothing changes.
                                if (keyMiddle >= 0 && adjusted > bestPriority)
                                {
                                    prayer = tracked.getAttackStyle().getPrayer();
                                }
                                if (adjusted > bestPriority)
                                {
                                    bestPriority = adjusted;
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // an NPC playing one of its attack animations restarts its cooldown
                    for (int animationId : tracked.getAttackAnimations())
                    {
                        int currentAnimation = tracked.getNpc().getAnimation();
                        if (animationId == currentAnimation && tracked.getTicksUntilAttack() < 1)
                        {
                            tracked.setTicksUntilAttack(tracked.getAttackSpeed());
                        }
                    }

                    // a zero key char is rejected
                    if (keyLow == '\0')
                    {
                        // NullPointerException is not caught by the handler below, so it leaves
                        // updateTargets right after the first NPC's work and skips applyPrayer.
                        throw new NullPointerException();
                    }
                }
                catch (IllegalStateException e)
                {
                    // IllegalStateException from the NPC accessors is passed to a linked call
                    // site, and whatever exception it returns is thrown.
                    throw wrapException(2, e, -8897062251477619966L, key);
                }
            }

            // Splits outKey with the same layout it was packed with: bits 48 to 63 as a char, bits
            // 16 to 47 as an int, and bits 0 to 15 as a char.
            super.applyPrayer((char) (outKey >>> 48), (int) ((outKey << 16) >>> 32), prayer, (char) ((outKey << 48) >>> 48));
        }

        try
        {
            // checkFlag returns true, so runCheck is not reached from here.
            if (!checkFlag(20, -8896891586502766018L, key))
            {
                // Links cell 21 with the checkType shape and invokes it with a fresh five-element
                // array.
                runCheck(21, new int[5], -8897367561376067512L, key);
            }
        }
        catch (IllegalStateException e)
        {
            throw wrapException(22, e, -8897062251477619966L, key);
        }
    }

    @Override
    public void trackNpc(long seed, NPC npc, short seedLow) {
        // The low 48 bits of seed move to bits 16 to 63 and the top 16 bits are shifted out;
        // seedLow fills bits 0 to 15. Example: seed 1 and seedLow 2 give 0x10002.
        long key = seed << 16 | (long) seedLow << 48 >>> 48;
        int[] flowKeys = keyArray(23, -5004907811559764847L, key);
        // With flowKeys null, a null npc returns here, before getId is called on it.
        if (flowKeys == null && npc == null) {
            return;
        }
        try {
            int npcId = npc.getId();
            if (flowKeys != null) {
                return;
            }
            // Other ids are ignored. Calling this twice with the same NPC adds a second entry,
            // because the add is unchecked.
            if (npcId == 3129 || npcId == 3130 || npcId == 3131 || npcId == 3132) {
                // The attack speed is read once, when tracking starts, and is used to reset the
                // counter each time an attack animation is seen.
                trackedNpcs.add(
                        new TrackedNpc(npc, npcManager.getAttackSpeed(npc.getId()))
                );
            }
        } catch (IllegalStateException e) {
            throw wrapException(26, e, -5005173645890448113L, key);
        }
    }

    @Override
    public void untrackNpc(int keyHigh, short keyMiddle, short keyLow, NPC npc) {
        // keyHigh fills bits 32 to 63, keyMiddle bits 16 to 31 and keyLow bits 0 to 15. Example:
        // 1, 2, 3 give 0x0000000100020003.
        long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
        int[] flowKeys = keyArray(27, -551774928336826804L, key);
        if (flowKeys == null && npc == null) {
            return;
        }
        try {
            int npcId = npc.getId();
            if (flowKeys != null) {
                return;
            }
            if (npcId == 3129 || npcId == 3130 || npcId == 3131 || npcId == 3132) {
                // Matches by reference, so every entry wrapping this exact NPC object is removed,
                // including duplicates left by repeated trackNpc calls.
                trackedNpcs.removeIf(tracked -> {
                    try {
                        return tracked.getNpc() == npc;
                    } catch (IllegalStateException e) {
                        throw rethrow(e);
                    }
                });
            }
        } catch (IllegalStateException e) {
            throw wrapException(30, e, -551901601368975406L, key);
        }
    }

    /**
     * Returns its argument unchanged, so the lambda can write throw rethrow(e).
     */
    private static IllegalStateException rethrow(IllegalStateException e) { return e; }

    /**
     * XORs v0 with v1 copied into both bits 0 to 15 and bits 48 to 63; the top 18 bits give the
     * slot index. Callers pass 0 for v1, so v equals v0. The method returns early when the slot is
     * already decoded or no longer holds a String.
     */
    private static int decodeString(long v0, long v1)
    {
        long v = v0 ^ ((v1 << 48) | v1);
        int index = (int) (v >>> 46);
        if (decodeNames[index] != null)
        {
            return index;
        }
        Object o = decodeCache[index];
        if (!(o instanceof String))
        {
            return index;
        }
        String s = (String) o;
        int base;
        // Bits 42 to 47 choose a base offset; for example, a selector of 1 gives a base of 37.
        switch ((int) ((v >>> 42) & 63))
        {
            case 0:
                base = 2;
                break;
            case 1:
                base = 37;
                break;
            case 2:
                base = 59;
                break;
            case 3:
                base = 9;
                break;
            case 4:
                base = 42;
                break;
            case 5:
                base = 36;
                break;
            case 6:
                base = 16;
                break;
            case 7:
                base = 61;
                break;
            case 8:
                base = 30;
                break;
            case 9:
                base = 10;
                break;
            case 10:
                base = 6;
                break;
            case 11:
                base = 14;
                break;
            case 12:
                base = 45;
                break;
            case 13:
                base = 5;
                break;
            case 14:
                base = 44;
                break;
            case 15:
                base = 12;
                break;
            case 16:
                base = 53;
                break;
            case 17:
                base = 38;
                break;
            case 18:
                base = 28;
                break;
            case 19:
                base = 62;
                break;
            case 20:
                base = 33;
                break;
            case 21:
                base = 0;
                break;
            case 22:
                base = 15;
                break;
            case 23:
                base = 51;
                break;
            case 24:
                base = 40;
                break;
            case 25:
                base = 27;
                break;
            case 26:
                base = 25;
                break;
            case 27:
                base = 54;
                break;
            case 28:
                base = 34;
                break;
            case 29:
                base = 11;
                break;
            case 30:
                base = 3;
                break;
            case 31:
                base = 60;
                break;
            case 32:
                base = 17;
                break;
            case 33:
                base = 49;
                break;
            case 34:
                base = 35;
                break;
            case 35:
                base = 47;
                break;
            case 36:
                base = 58;
                break;
            case 37:
                base = 23;
                break;
            case 38:
                base = 7;
                break;
            case 39:
                base = 4;
                break;
            case 40:
                base = 52;
                break;
            case 41:
                base = 18;
                break;
            case 42:
                base = 32;
                break;
            case 43:
                base = 29;
                break;
            case 44:
                base = 24;
                break;
            case 45:
                base = 56;
                break;
            case 46:
                base = 41;
                break;
            case 47:
                base = 46;
                break;
            case 48:
                base = 26;
                break;
            case 49:
                base = 63;
                break;
            case 50:
                base = 39;
                break;
            case 51:
                base = 20;
                break;
            case 52:
                base = 19;
                break;
            case 53:
                base = 21;
                break;
            case 54:
                base = 13;
                break;
            case 55:
                base = 43;
                break;
            case 56:
                base = 8;
                break;
            case 57:
                base = 22;
                break;
            case 58:
                base = 50;
                break;
            case 59:
                base = 55;
                break;
            case 60:
                base = 1;
                break;
            case 61:
                base = 48;
                break;
            case 62:
                base = 31;
                break;
            default:
                base = 57;
                break;
        }
        int[] key = new int[6];
        for (int i = 0; i < 6; i++)
        {
            // Bits 0 to 41 hold six 7-bit groups, read from the most significant group down, and
            // each one has base subtracted from it, wrapping modulo 128. Example: a group of 10
            // with base 37 gives -27, which becomes 101.
            int value = (int) ((v >>> (7 * (5 - i))) & 127) - base;
            if (value < 0)
            {
                value += 128;
            }
            key[i] = value;
        }
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int value = key[i % key.length];
            // A zero key value stops the loop, leaving that character and every later one
            // unchanged.
            if (value == 0)
            {
                break;
            }
            chars[i] ^= value;
        }
        decodeNames[index] = new String(chars);
        return index;
    }

    /**
     * Slots 3 and 7 hold primitive Class objects with their names already filled in, so
     * decodeString skips them and loadClass returns them as they are. The other slots hold Strings
     * that are resolved on first use.
     */
    private static void initConstants()
    {
        decodeCache[0] = "";
        decodeCache[1] = "";
        decodeCache[2] = "";
        decodeCache[3] = boolean.class;
        decodeNames[3] = "java/lang/Boolean";
        decodeCache[4] = "";
        decodeCache[5] = "";
        decodeCache[6] = "";
        decodeCache[7] = void.class;
        decodeNames[7] = "java/lang/Void";
        decodeCache[8] = "";
        decodeCache[9] = "";
        decodeCache[10] = "";
        decodeCache[11] = "";
        decodeCache[12] = "";
    }

    /**
     * The first call for a slot runs Class.forName on the decoded name and replaces the String
     * with the Class, so later calls return the cached Class. On failure, only the message of the
     * original exception survives in the RuntimeException.
     */
    private static Class loadClass(long v0, long v1)
    {
        int index = decodeString(v0, v1);
        Object o = decodeCache[index];
        Class c;
        try
        {
            if (o instanceof String)
            {
                c = Class.forName(decodeNames[index]);
                decodeCache[index] = c;
                return c;
            }
        } catch (Exception e)
        {
            throw new RuntimeException(e.toString());
        }
        return (Class) o;
    }

    /**
     * Searches only the fields the class declares itself, private ones included, matching the name
     * and the exact type; returns null when nothing matches.
     */
    private static Field findField(Class cls, String name, Class type)
    {
        Field[] fields = cls.getDeclaredFields();
        for (int i = 0; i < fields.length; i++)
        {
            if (fields[i].getName().equals(name) && fields[i].getType() == type)
            {
                return fields[i];
            }
        }
        return null;
    }

    /**
     * Searches depth-first through superinterfaces, returning the first match found.
     */
    private static Field findFieldInInterfaces(Class cls, String name, Class type)
    {
        Field f = findField(cls, name, type);
        if (f != null)
        {
            return f;
        }
        Class[] classes = cls.getInterfaces();
        if (classes != null)
        {
            for (int i = 0; i < classes.length; i++)
            {
                f = findFieldInInterfaces(classes[i], name, type);
                if (f != null)
                {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * The decoded entry has three parts separated by character 8: a base-36 class id, the field
     * name, and a base-36 type id. Example: "a\bname\bb" parses "a" as 10 and "b" as 11. The
     * search covers each class, its interfaces, and then its superclass, up to java.lang.Object,
     * and throws if nothing is found there. A resolved Field replaces the String in the cache.
     */
    private static Field resolveField(long encryptKey, long objectKey)
    {
        int base = decodeString(encryptKey, objectKey);
        Object o = decodeCache[base];
        if (!(o instanceof String))
        {
            return (Field) o;
        }
        String s = decodeNames[base];
        int index = s.indexOf(8);
        Class declaringClass = loadClass(Long.parseLong(s.substring(0, index), 36), 0);
        index++;
        int index2 = s.indexOf(8, index);
        String name = s.substring(index, index2);
        index2++;
        long fieldTypeId = Long.parseLong(s.substring(index2), 36);
        Class fieldType = loadClass(fieldTypeId, 0);
        Class cls = declaringClass;
        while (true)
        {
            Field f = findField(cls, name, fieldType);
            if (f != null)
            {
                decodeCache[base] = f;
                return f;
            }
            Class[] classes = cls.getInterfaces();
            if (classes != null)
            {
                for (int i = 0; i < classes.length; i++)
                {
                    f = findFieldInInterfaces(classes[i], name, fieldType);
                    if (f != null)
                    {
                        decodeCache[base] = f;
                        return f;
                    }
                }
            }
            if (cls.getName().equals("java.lang.Object"))
            {
                StringBuffer sb = new StringBuffer();
                sb.append("NoSuchFieldException in ").append(declaringClass.getName()).append(' ').append(fieldType.getName()).append(' ').append(name);
                throw new RuntimeException(sb.toString());
            }
            cls = cls.getSuperclass();
            // A null superclass, as for an interface, is replaced with the class that loadClass
            // resolves for a fixed id, so the walk can still end.
            if (cls == null)
            {
                cls = loadClass(592396001150026L, 0);
            }
        }
    }

    /**
     * Every part of the signature must match exactly: name, return type, parameter count, and each
     * parameter type by identity.
     */
    private static Method findMethod(Class cls, String name, Class returnType, int argsCount, Class[] argTypes)
    {
        Method[] methods = cls.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++)
        {
            if (methods[i].getName().equals(name) && methods[i].getReturnType() == returnType)
            {
                Class[] argTypesFound = methods[i].getParameterTypes();
                if (argTypesFound.length == argsCount)
                {
                    boolean equal = true;
                    for (int j = 0; j < argsCount; j++)
                    {
                        if (argTypesFound[j] != argTypes[j])
                        {
                            equal = false;
                            break;
                        }
                    }
                    if (equal)
                    {
                        return methods[i];
                    }
                }
            }
        }
        return null;
    }

    private static Method findMethodInInterfaces(Class cls, String name, Class returnType, int argsCount, Class[] argTypes)
    {
        Method m = findMethod(cls, name, returnType, argsCount, argTypes);
        if (m != null)
        {
            return m;
        }
        Class[] classes = cls.getInterfaces();
        if (classes != null)
        {
            for (int i = 0; i < classes.length; i++)
            {
                m = findMethodInInterfaces(classes[i], name, returnType, argsCount, argTypes);
                if (m != null)
                {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Fields are resolved the same way as in resolveField, but here each type entry after the name
     * must end with character 8. Example: "A\bB\bR\b" after the name gives argsCount 3, meaning
     * parameters A and B and return type R. The first loop searches only the superclass chain. The
     * second searches the interfaces of each class in that chain.
     */
    private static Method resolveMethod(long encryptKey, long objectKey)
    {
        int base = decodeString(encryptKey, objectKey);
        Object o = decodeCache[base];
        if (!(o instanceof String))
        {
            return (Method) o;
        }
        String s = decodeNames[base];
        int index = s.indexOf(8);
        Class declaringClass = loadClass(Long.parseLong(s.substring(0, index), 36), 0);
        index++;
        int index2 = s.indexOf(8, index);
        String name = s.substring(index, index2);
        // the remaining entries are the parameter types followed by the return type
        int argsCount = -1;
        int scan = index2 + 1;
        do
        {
            argsCount++;
            scan = s.indexOf(8, scan) + 1;
        } while (scan > 0);
        Class[] argTypes = new Class[argsCount - 1];
        Class returnType = null;
        int lastIndex = index2 + 1;
        for (int i = 0; i < argsCount; i++)
        {
            index2 = s.indexOf(8, lastIndex);
            String s2 = s.substring(lastIndex, index2);
            long typeId = Long.parseLong(s2, 36);
            Class type = loadClass(typeId, 0);
            if (i < argsCount - 1)
            {
                argTypes[i] = type;
            } else
            {
                returnType = type;
            }
            lastIndex = index2 + 1;
        }
        Class cls = declaringClass;
        while (true)
        {
            Method m = findMethod(cls, name, returnType, argsCount - 1, argTypes);
            if (m != null)
            {
                decodeCache[base] = m;
                return m;
            }
            if (cls.getName().equals("java.lang.Object"))
            {
                break;
            }
            cls = cls.getSuperclass();
            if (cls == null)
            {
                // For an interface, which has no superclass, the first walk stops after loading
                // the fallback class.
                cls = loadClass(592396001150026L, 0);
                break;
            }
        }
        cls = declaringClass;
        while (true)
        {
            Class[] classes = cls.getInterfaces();
            if (classes != null)
            {
                for (int i = 0; i < classes.length; i++)
                {
                    Method m = findMethodInInterfaces(classes[i], name, returnType, argsCount - 1, argTypes);
                    if (m != null)
                    {
                        decodeCache[base] = m;
                        return m;
                    }
                }
            }
            if (cls.getName().equals("java.lang.Object"))
            {
                break;
            }
            cls = cls.getSuperclass();
            if (cls == null)
            {
                cls = loadClass(592396001150026L, 0);
            }
        }
        StringBuffer sb = new StringBuffer();
        // The exception message lists the declaring class, the return type, the name and the
        // parameter types.
        sb.append("NoSuchMethodException in ").append(declaringClass.getName()).append(' ').append(returnType.getName()).append(' ').append(name).append('(');
        for (int i = 0; i < argsCount - 1; i++)
        {
            sb.append(argTypes[i].getName());
            if (i + 1 < argsCount - 1)
            {
                sb.append("");
            }
        }
        sb.append(')');
        throw new RuntimeException(sb.toString());
    }

    /**
     * The first character of the call-site name picks the operation. For fields: 's' is an
     * instance getter, 'T' an instance setter, 'V' a static getter, and 0xed a static setter. For
     * methods: 0xe8 is virtual, 'q' is static, and anything else is special with the declaring
     * class as caller. Any failure becomes a RuntimeException naming the member.
     */
    private static MethodHandle createHandle(MethodHandles.Lookup caller, MutableCallSite callSite, String name, MethodType type, long encryptKey, long objectKey)
    {
        char firstChar = name.charAt(0);
        Field f = null;
        Method m = null;
        try
        {
            MethodHandle methodHandle;
            if (firstChar == 's' || firstChar == 'T' || firstChar == 'V' || firstChar == 0xed)
            {
                f = resolveField(encryptKey, objectKey);
                Class declaringClass = f.getDeclaringClass();
                String fieldName = f.getName();
                Class fieldType = f.getType();
                if (firstChar == 's')
                {
                    methodHandle = caller.findGetter(declaringClass, fieldName, fieldType);
                } else if (firstChar == 'T')
                {
                    methodHandle = caller.findSetter(declaringClass, fieldName, fieldType);
                } else if (firstChar == 'V')
                {
                    methodHandle = caller.findStaticGetter(declaringClass, fieldName, fieldType);
                } else
                {
                    methodHandle = caller.findStaticSetter(declaringClass, fieldName, fieldType);
                }
            } else
            {
                m = resolveMethod(encryptKey, objectKey);
                Class declaringClass = m.getDeclaringClass();
                String methodName = m.getName();
                MethodType handleType = MethodType.methodType(m.getReturnType(), m.getParameterTypes());
                if (firstChar == 0xe8)
                {
                    methodHandle = caller.findVirtual(declaringClass, methodName, handleType);
                } else if (firstChar == 'q')
                {
                    methodHandle = caller.findStatic(declaringClass, methodName, handleType);
                } else
                {
                    methodHandle = caller.findSpecial(declaringClass, methodName, handleType, declaringClass);
                }
            }
            // Two ignored long parameters are inserted just before the call's last two positions,
            // matching the trailing key arguments each call site passes. Example: for the wrapType
            // shape (IllegalStateException, long, long), the longs go at position 1.
            return MethodHandles.dropArguments(methodHandle, type.parameterCount() - 2, long.class, long.class);
        } catch (Exception exception)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(exception.getClass().getName()).append("").append(f != null ? f.toString() : (m != null ? m.toString() : " null ")).append("").append(exception.toString());
            throw new RuntimeException(sb.toString());
        }
    }

    /**
     * The first call through a site arrives here with its arguments collected into an Object[], of
     * which the last two are boxed keys. The real handle is built and installed as the site's
     * target, so later calls bypass this method; this call is then finished by spreading the
     * array.
     */
    private static Object invokeBootstrap(MethodHandles.Lookup caller, MutableCallSite callSite, String name, MethodType type, Object[] args) throws Throwable
    {
        int index = args.length - 2;
        long encryptKey = (Long) args[index];
        index++;
        long objectKey = (Long) args[index];
        MethodHandle mh = createHandle(caller, callSite, name, type, encryptKey, objectKey);
        callSite.setTarget(MethodHandles.explicitCastArguments(mh, type));
        return mh.asSpreader(Object[].class, args.length).invoke(args);
    }

    private static CallSite bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type)
    {
        MutableCallSite callSite = new MutableCallSite(type);
        try
        {
            // Binds the caller, site, name and type in front of invokeBootstrap, and collects the
            // call's own arguments into an Object[].
            MethodHandle targetHandle = MethodHandles.insertArguments(invokerHandle().asCollector(Object[].class, type.parameterCount()), 0, caller, callSite, name, type);
            callSite.setTarget(MethodHandles.explicitCastArguments(targetHandle, type));
            return callSite;
        } catch (Exception exception)
        {
            throw new RuntimeException(new StringBuilder().append("net/runelite/client/plugins/externals/advbossswapper/a/b/cw").append("").append(name).append("").append(type.toString()).toString(), exception);
        }
    }

    // links the call site kept in the given cell on first use
    private static CallSite linkSite(int cell, MethodType type)
    {
        // A failed link is stored as an error and rethrown by get on every later call, so a site
        // that fails keeps failing the same way.
        CallSiteLinkCell linked = CallSiteLinkCell.cells.get(cell);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinkCell.keep(cell, CallSiteLinkCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error)
            {
                linked = CallSiteLinkCell.keep(cell, null, error);
            }
        }
        return (CallSite) linked.get();
    }

    private static int[] keyArray(int cell, long key, long args)
    {
        // a read of the flow keys, which nothing sets
        return null;
    }

    private static IllegalStateException wrapException(int cell, IllegalStateException e, long key, long args)
    {
        try
        {
            // Any Throwable, whether from linking or from the target, is rethrown unchecked
            // through pass.
            return (IllegalStateException) linkSite(cell, wrapType()).getTarget().invokeExact(e, key, args);
        } catch (Throwable thrown)
        {
            throw CallSiteLinkCell.pass(thrown);
        }
    }

    private static boolean checkFlag(int cell, long key, long args)
    {
        // the flag is set, so the closing check never sets the flow keys
        return true;
    }

    private static void runCheck(int cell, int[] data, long key, long args)
    {
        try
        {
            // Uses the same linking and rethrow path as wrapException, with the void checkType
            // shape.
            linkSite(cell, checkType()).getTarget().invokeExact(data, key, args);
        } catch (Throwable thrown)
        {
            throw CallSiteLinkCell.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle()
    {
        // Cell 1 holds the bootstrap handle. A ReflectiveOperationException is converted to a
        // LinkageError so that it can be cached like a linkage failure.
        CallSiteLinkCell linked = CallSiteLinkCell.cells.get(1);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinkCell.keep(1, MethodHandles.lookup().findStatic(NpcAttackTracker2.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error)
            {
                linked = CallSiteLinkCell.keep(1, null, CallSiteLinkCell.failure(error));
            } catch (LinkageError error)
            {
                linked = CallSiteLinkCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodHandle invokerHandle()
    {
        // Cell 31 holds the invokeBootstrap handle that each new call site is bound to.
        CallSiteLinkCell linked = CallSiteLinkCell.cells.get(31);
        if (linked == null)
        {
            try
            {
                linked = CallSiteLinkCell.keep(31, MethodHandles.lookup().findStatic(NpcAttackTracker2.class, "", invokerType()), null);
            } catch (ReflectiveOperationException error)
            {
                linked = CallSiteLinkCell.keep(31, null, CallSiteLinkCell.failure(error));
            } catch (LinkageError error)
            {
                linked = CallSiteLinkCell.keep(31, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The usual invokedynamic bootstrap shape, matching bootstrapCallSite's parameters.
     */
    private static MethodType bootstrapType()
    {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType keyArrayType()
    {
        Class<?>[] parameters = {long.class, long.class};
        return MethodType.methodType(int[].class, parameters);
    }

    private static MethodType wrapType()
    {
        Class<?>[] parameters = {IllegalStateException.class, long.class, long.class};
        return MethodType.methodType(IllegalStateException.class, parameters);
    }

    private static MethodType flagType()
    {
        Class<?>[] parameters = {long.class, long.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodType checkType()
    {
        Class<?>[] parameters = {int[].class, long.class, long.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Matches invokeBootstrap's parameters, so the collected Object[] comes last.
     */
    private static MethodType invokerType()
    {
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, MethodType.class,
                Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static final class CallSiteLinkCell {
        /**
         * There are 32 slots, so cell numbers must stay within 0 to 31; an empty slot means
         * nothing has been linked there yet.
         */
        static final AtomicReferenceArray<CallSiteLinkCell> cells = new AtomicReferenceArray<>(32);
        final Object value;

        final LinkageError error;

        CallSiteLinkCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot, and the slot is read back afterwards, so a
         * thread that loses a race gets the winner's cell and drops its own.
         */
        static CallSiteLinkCell keep(int idx, Object value, LinkageError error) {
            cells.compareAndSet(idx, null, new CallSiteLinkCell(value, error));
            return cells.get(idx);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Invokes the bootstrap with a lookup, a name and a type, then checks that the result is a
         * CallSite whose target type equals the requested type in args[2]. Errors pass through
         * unchanged; any other Throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters. The result is passed through identity for the class in args[2], which casts
         * it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Keeps a LinkageError cause if there is one; otherwise it maps the exception to the
         * closest LinkageError subtype, with IncompatibleClassChangeError as the fallback.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * The unchecked cast lets a checked Throwable escape without being declared; the method
         * never returns, so callers write throw pass(t) only to satisfy the compiler.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
    }
}
