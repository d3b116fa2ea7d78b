/*
 * Keeps a list of tracked NPCs whose ids are 2215 to 2218. On each updateTargets call it counts
 * their attack timers down, restarts a timer when the NPC plays one of its attack animations, and
 * passes applyPrayer the attack-style prayer of the highest-priority NPC about to hit the local
 * player. trackNpc and untrackNpc add and remove entries in the inherited trackedNpcs list, which
 * updateTargets walks in iteration order, so an NPC only counts after trackNpc has accepted it.
 * updateTargets packs its three arguments into one long and passes XOR-adjusted parts of it on to
 * applyPrayer. Each IllegalStateException goes through a lazily linked call site kept in the
 * Linkage cells before it is rethrown, and those sites find their targets by reflection through a
 * seven-slot cache of pending and resolved classes, fields and methods.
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

/**
 * One shared instance; the three overridden methods read and change the inherited trackedNpcs list
 * and use the inherited client, config and npcManager fields.
 */
@Singleton
public class NpcAttackTracker extends BossHandler {
    /**
     * Created last in the static initializer, after selfPath has been built.
     */
    private static final Logger log;
    /**
     * Built once in the static initializer and handed to the BossHandler constructor by every
     * instance.
     */
    private static final String selfPath;
    /**
     * Seven lookup slots; initStrings puts a String in each to mark it pending, and resolveClass,
     * resolveField and resolveMethod overwrite a slot with the Class, Field or Method they find,
     * so a non-String slot means already resolved.
     */
    private static final Object[] cache = new Object[7];
    /**
     * Memo of decodeString results, indexed like cache; a non-null entry makes decodeString return
     * at once without decoding again.
     */
    private static final String[] decodedStrings = new String[7];

    static {
        // Must run before anything calls decodeString or a resolver, because those treat a String
        // in a cache slot as pending; the cache array itself already exists, since static field
        // initializers run in textual order ahead of this block.
        initStrings();
        char[] chars = "".toCharArray();
        int length = chars.length;
        // Position of the next char to transform; it also picks the mask through index % 7.
        int index = 0;
        // the length is checked before each char is decoded, so an empty string decodes nothing
        boolean decodePending = false;
        String decoded;
        while (true) {
            if (decodePending) {
                int mask;
                // The mask cycles every seven positions, for example index 9 gives 9 % 7 = 2 and
                // so the mask 21.
                switch (index % 7) {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 112;
                        break;
                }
                // XOR with the fixed 111 combined with the position mask; applying the same XOR
                // twice gives back the original char.
                chars[index] = (char) (chars[index] ^ (111 ^ mask));
                index++;
                decodePending = false;
                continue;
            }
            if (length <= index) {
                // Interning makes equal results share one String instance.
                decoded = new String(chars).intern();
                break;
            }
            decodePending = true;
        }
        selfPath = decoded;
        log = LoggerFactory.getLogger(NpcAttackTracker.class);
    }

    /**
     * Every instance passes the same static selfPath to the superclass.
     */
    public NpcAttackTracker() {
        super(selfPath);
    }

    /**
     * Walks every tracked NPC once, updating its target and tick count, choosing a prayer, and
     * checking its animation for a timer reset, then calls applyPrayer once with the chosen
     * prayer, which stays null if no NPC qualifies. bestPriority only grows across the walk, so
     * the last NPC to raise it sets the prayer, and an equal priority never replaces an earlier
     * choice.
     */
    @Override
    public void updateTargets(short keyHigh, int keyMiddle, char keyLow) {
        // Packs the arguments into one long: keyHigh fills bits 48 to 63, keyMiddle bits 16 to 47
        // and keyLow bits 0 to 15; the shifts through bit 48 drop sign extension, so keyMiddle =
        // -1 adds only 0x0000ffffffff0000.
        long key = (long) keyHigh << 48 | (long) keyMiddle << 32 >>> 16 | (long) keyLow << 48 >>> 48;
        // The constant fits in 48 bits, so the top 16 bits of outKey equal keyHigh's bit pattern,
        // while the middle 32 and low 16 bits are keyMiddle and keyLow XORed with the matching
        // parts of the constant.
        long outKey = key ^ 0x5d5f5258b569L;
        int outHigh = (int) (outKey >>> 48);
        // Shifting left by 16 then right by 32 keeps bits 16 to 47, the same range keyMiddle was
        // packed into.
        int outMiddle = (int) (outKey << 16 >>> 32);
        int outLow = (int) (outKey << 48 >>> 48);
        // The superclass's own updateTargets runs before this class's pass over the tracked NPCs.
        super.updateTargets(keyHigh, keyMiddle, keyLow);
        // computeKeys returns null, so flow is null for the whole call and every check on it below
        // follows its null branch.
        int[] flow = computeKeys(-8897822392350484799L, key);
        Prayer prayer = null;
        // Starts below any candidate whose priority value is 0 or more, so the first such
        // candidate that reaches a comparison wins.
        int bestPriority = -1;
        // Walks the inherited list in its iteration order; that order decides ties, because only a
        // strictly higher priority replaces the current choice.
        Iterator<TrackedNpc> iterator = trackedNpcs.iterator();
        npcLoop:
        while (iterator.hasNext()) {
            TrackedNpc tracked = iterator.next();
            TrackedNpc current = null;
            int value = 0;
            int threshold = 0;
            int state;
            decided: {
                int ticks;
                ticksRead: {
                    IllegalStateException decrementFailure;
                    decrementFailed: {
                        IllegalStateException readFailure;
                        readFailed: {
                            try {
                                TrackedNpc target = tracked;
                                // keyHigh is a signed short, so the target is refreshed from the
                                // NPC's current interacting actor only when keyHigh is 0 or
                                // positive; otherwise the target stored earlier is reused.
                                if (keyHigh >= 0) {
                                    target.setTarget(tracked.getNpc().getInteracting());
                                    if (flow != null) {
                                        return;
                                    }
                                    target = tracked;
                                }
                                // Reads the raw countdown; a negative value stays as it is and is
                                // never counted below itself here.
                                ticks = target.getTicksUntilAttack();
                                // keyLow is an unsigned char, so this holds only when keyLow is
                                // zero; the countdown is then used unchanged this call.
                                if (keyLow <= '\0' || flow != null) {
                                    break ticksRead;
                                }
                            } catch (IllegalStateException ex) {
                                try {
                                    // Any IllegalStateException from the body is handed to a
                                    // linkState method and rethrown. Where a handler sits inside
                                    // an outer try, the rethrown exception is caught again,
                                    // stored, and passed to the next linkState in the chain, so
                                    // one failure can pass through several of them before it
                                    // leaves the method.
                                    throw linkState1(ex, -8897912067520438177L, key);
                                } catch (IllegalStateException relinked) {
                                    readFailure = relinked;
                                    break readFailed;
                                }
                            }
                            decrement: {
                                try {
                                    try {
                                        // Negative counts are skipped, so an NPC at -1 stays at
                                        // -1, while one at 0 drops to -1 and is treated as unknown
                                        // in this same call.
                                        if (ticks < 0) {
                                            break decrement;
                                        }
                                    } catch (IllegalStateException ex) {
                                        readFailure = ex;
                                        break readFailed;
                                    }
                                    // Counts down by one per call, for example 2 becomes 1, which
                                    // makes the NPC a candidate just below.
                                    tracked.setTicksUntilAttack(tracked.getTicksUntilAttack() - 1);
                                } catch (IllegalStateException ex) {
                                    decrementFailure = ex;
                                    break decrementFailed;
                                }
                            }
                            try {
                                current = tracked;
                                if (flow == null) {
                                    // Re-reads after the decrement so that the switch below sees
                                    // the updated value.
                                    ticks = current.getTicksUntilAttack();
                                    break ticksRead;
                                }
                            } catch (IllegalStateException ex) {
                                throw linkState2(ex, -8897912067520438177L, key);
                            }
                            state = 2;
                            break decided;
                        }
                        try {
                            throw linkState3(readFailure, -8897912067520438177L, key);
                        } catch (IllegalStateException relinked) {
                            decrementFailure = relinked;
                        }
                    }
                    throw linkState4(decrementFailure, -8897912067520438177L, key);
                }
                IllegalStateException valueFailure;
                valueFailed: {
                    IllegalStateException currentFailure;
                    currentFailed: {
                        IllegalStateException enabledFailure;
                        enabledFailed: {
                            IllegalStateException flagFailure;
                            flagFailed: {
                                unknownTicks: {
                                    IllegalStateException priorityFailure;
                                    priorityFailed: {
                                        IllegalStateException targetFailure;
                                        targetFailed: {
                                            IllegalStateException switchFailure;
                                            switchFailed: {
                                                try {
                                                    // Only three outcomes: -1 leads to the guessing
                                                    // path, 1 means the NPC attacks next and may set the
                                                    // prayer, and any other value, such as 0, -2 or 5,
                                                    // goes straight to the animation check.
                                                    switch (ticks) {
                                                        case -1:
                                                            break unknownTicks;
                                                        case 1:
                                                            current = tracked;
                                                            if (flow == null) {
                                                                break;
                                                            }
                                                            state = 2;
                                                            break decided;
                                                        default:
                                                            state = 1;
                                                            break decided;
                                                    }
                                                } catch (IllegalStateException ex) {
                                                    try {
                                                        throw linkState5(ex, -8897912067520438177L, key);
                                                    } catch (IllegalStateException relinked) {
                                                        switchFailure = relinked;
                                                        break switchFailed;
                                                    }
                                                }
                                                try {
                                                    try {
                                                        // Identity comparison against the local player
                                                        // object, so an NPC whose stored target is anyone
                                                        // else, or null, is not considered here.
                                                        if (current.getTarget() != this.client.getLocalPlayer()) {
                                                            state = 1;
                                                            break decided;
                                                        }
                                                    } catch (IllegalStateException ex) {
                                                        switchFailure = ex;
                                                        break switchFailed;
                                                    }
                                                    current = tracked;
                                                    if (flow != null) {
                                                        state = 2;
                                                        break decided;
                                                    }
                                                } catch (IllegalStateException ex) {
                                                    targetFailure = ex;
                                                    break targetFailed;
                                                }
                                                try {
                                                    // Strictly greater is required, so with two NPCs at
                                                    // priority 2 the earlier one in the list keeps the
                                                    // choice; a third at priority 3 would replace it.
                                                    if (current.getPriority().getValue() <= bestPriority) {
                                                        state = 1;
                                                        break decided;
                                                    }
                                                } catch (IllegalStateException ex) {
                                                    priorityFailure = ex;
                                                    break priorityFailed;
                                                }
                                                // The prayer comes from the NPC's attack style, and
                                                // bestPriority rises to this NPC's value so that
                                                // later NPCs must beat it.
                                                prayer = tracked.getAttackStyle().getPrayer();
                                                bestPriority = tracked.getPriority().getValue();
                                                try {
                                                    // With a negative keyHigh the NPC also goes through
                                                    // the guessing path, but there its priority equals
                                                    // the new bestPriority, so the gate in state 0 turns
                                                    // it away.
                                                    if (keyHigh < 0 || flow != null) {
                                                        break unknownTicks;
                                                    }
                                                } catch (IllegalStateException ex) {
                                                    flagFailure = ex;
                                                    break flagFailed;
                                                }
                                                state = 1;
                                                break decided;
                                            }
                                            try {
                                                throw linkState6(switchFailure, -8897912067520438177L, key);
                                            } catch (IllegalStateException relinked) {
                                                targetFailure = relinked;
                                            }
                                        }
                                        try {
                                            throw linkState7(targetFailure, -8897912067520438177L, key);
                                        } catch (IllegalStateException relinked) {
                                            priorityFailure = relinked;
                                        }
                                    }
                                    throw linkState8(priorityFailure, -8897912067520438177L, key);
                                }
                                valueRead: {
                                    try {
                                        try {
                                            // Reads the config switch; when it is off, NPCs with
                                            // an unknown count never affect the choice and only
                                            // get the animation check.
                                            value = config.guessPrePrays() ? 1 : 0;
                                            if (flow != null) {
                                                break valueRead;
                                            }
                                        } catch (IllegalStateException ex) {
                                            flagFailure = ex;
                                            break flagFailed;
                                        }
                                        if (value == 0) {
                                            state = 1;
                                            break decided;
                                        }
                                    } catch (IllegalStateException ex) {
                                        enabledFailure = ex;
                                        break enabledFailed;
                                    }
                                    try {
                                        try {
                                            current = tracked;
                                            if (flow != null) {
                                                state = 2;
                                                break decided;
                                            }
                                        } catch (IllegalStateException ex) {
                                            currentFailure = ex;
                                            break currentFailed;
                                        }
                                        // The raw priority goes into value and the current best
                                        // into threshold, which state 0 compares before any target
                                        // adjustment.
                                        value = current.getPriority().getValue();
                                    } catch (IllegalStateException ex) {
                                        valueFailure = ex;
                                        break valueFailed;
                                    }
                                }
                                threshold = bestPriority;
                                // State 0 is the guess comparison, state 1 makes current this NPC,
                                // and state 2 runs the animation check; each NPC ends in state 2.
                                state = 0;
                                break decided;
                            }
                            try {
                                throw linkState9(flagFailure, -8897912067520438177L, key);
                            } catch (IllegalStateException relinked) {
                                enabledFailure = relinked;
                            }
                        }
                        try {
                            throw linkState10(enabledFailure, -8897912067520438177L, key);
                        } catch (IllegalStateException relinked) {
                            currentFailure = relinked;
                        }
                    }
                    try {
                        throw linkState11(currentFailure, -8897912067520438177L, key);
                    } catch (IllegalStateException relinked) {
                        valueFailure = relinked;
                    }
                }
                throw linkState12(valueFailure, -8897912067520438177L, key);
            }
            stateLoop:
            while (true) {
                // Each NPC runs through this small state machine once, from whichever state the
                // decision block above chose.
                switch (state) {
                    case 0:
                        // The gate uses the unadjusted priority, so an NPC whose raw priority does
                        // not exceed the current best is dropped before the one-point reduction
                        // for other targets is even applied.
                        if (value > threshold) {
                            int priority;
                            adjusted: {
                                TrackedNpc candidate;
                                plainTarget: {
                                    otherTarget: {
                                        IllegalStateException checkFailure;
                                        checkFailed: {
                                            try {
                                                candidate = tracked;
                                                if (flow != null) {
                                                    break plainTarget;
                                                }
                                                // Same identity test as in the ticks == 1 path,
                                                // using the target refreshed at the start of this
                                                // iteration.
                                                if (candidate.getTarget() != this.client.getLocalPlayer()) {
                                                    break otherTarget;
                                                }
                                            } catch (IllegalStateException ex) {
                                                try {
                                                    throw linkState13(ex, -8897912067520438177L, key);
                                                } catch (IllegalStateException relinked) {
                                                    checkFailure = relinked;
                                                    break checkFailed;
                                                }
                                            }
                                            try {
                                                // An NPC aimed at the local player keeps its full
                                                // priority value.
                                                priority = tracked.getPriority().getValue();
                                                break adjusted;
                                            } catch (IllegalStateException ex) {
                                                checkFailure = ex;
                                            }
                                        }
                                        throw linkState14(checkFailure, -8897912067520438177L, key);
                                    }
                                    candidate = tracked;
                                }
                                // NPCs targeting someone else rank one lower
                                priority = candidate.getPriority().getValue() - 1;
                            }
                            // Example: bestPriority 2, raw priority 3 with another target gives 2,
                            // which does not beat 2, so the prayer is unchanged; with the player
                            // as target, 3 beats 2 and its prayer is taken.
                            if (keyHigh >= 0 && priority > bestPriority) {
                                current = tracked;
                                if (flow != null) {
                                    state = 2;
                                    continue;
                                }
                                prayer = current.getAttackStyle().getPrayer();
                            }
                            int newBest = priority;
                            // With keyMiddle 0 or positive, bestPriority is raised only when the
                            // adjusted value beats it; with a negative keyMiddle it is set
                            // regardless, which still never lowers it, since a raw priority above
                            // the best is at most one point above it after adjustment.
                            if (keyMiddle >= 0) {
                                if (newBest <= bestPriority) {
                                    state = 1;
                                    continue;
                                }
                                newBest = priority;
                            }
                            bestPriority = newBest;
                            state = 1;
                            continue;
                        }
                        state = 1;
                        continue;
                    case 1:
                        // Every NPC passes through here, so the animation check below always runs
                        // on the NPC of the current iteration.
                        current = tracked;
                        state = 2;
                        continue;
                    default: {
                        // an attack animation resets the attack timer
                        Iterator animations = current.getAttackAnimations().iterator();
                        // Walks the NPC's attack animation ids; step 0 handles one id, and step 1
                        // runs once the iterator is exhausted.
                        animationLoop:
                        while (true) {
                            Object animation = null;
                            int step;
                            if (animations.hasNext()) {
                                animation = animations.next();
                                step = 0;
                            } else {
                                step = 1;
                            }
                            animationStep:
                            while (true) {
                                if (step == 0) {
                                    // Unboxes the listed animation id and compares it with the
                                    // animation the NPC is playing now.
                                    value = (Integer) animation;
                                    threshold = tracked.getNpc().getAnimation();
                                    int[] guard = flow;
                                    while (guard == null) {
                                        nextAnimation: {
                                            TrackedNpc target;
                                            resetTicks: {
                                                compareTicks: {
                                                    IllegalStateException matchFailure;
                                                    matchFailed: {
                                                        IllegalStateException lookupFailure;
                                                        lookupFailed: {
                                                            try {
                                                                guard = flow;
                                                                if (keyMiddle <= 0) {
                                                                    continue;
                                                                }
                                                                if (guard != null) {
                                                                    break compareTicks;
                                                                }
                                                                // A different animation leaves the timer alone and
                                                                // moves on to the next listed id.
                                                                if (value != threshold) {
                                                                    break nextAnimation;
                                                                }
                                                            } catch (IllegalStateException ex) {
                                                                try {
                                                                    throw linkState15(ex, -8897912067520438177L, key);
                                                                } catch (IllegalStateException relinked) {
                                                                    lookupFailure = relinked;
                                                                    break lookupFailed;
                                                                }
                                                            }
                                                            try {
                                                                try {
                                                                    target = tracked;
                                                                    if (flow != null) {
                                                                        break resetTicks;
                                                                    }
                                                                } catch (IllegalStateException ex) {
                                                                    lookupFailure = ex;
                                                                    break lookupFailed;
                                                                }
                                                                // On a match, the countdown after this call's
                                                                // decrement is compared against 1.
                                                                value = target.getTicksUntilAttack();
                                                                threshold = 1;
                                                                break compareTicks;
                                                            } catch (IllegalStateException ex) {
                                                                matchFailure = ex;
                                                                break matchFailed;
                                                            }
                                                        }
                                                        try {
                                                            throw linkState16(lookupFailure, -8897912067520438177L, key);
                                                        } catch (IllegalStateException relinked) {
                                                            matchFailure = relinked;
                                                        }
                                                    }
                                                    throw linkState17(matchFailure, -8897912067520438177L, key);
                                                }
                                                // Only a countdown of 0 or below is reset, so a
                                                // match seen while the count is still 1 or more does
                                                // not restart the timer.
                                                if (value >= threshold) {
                                                    break nextAnimation;
                                                }
                                                target = tracked;
                                            }
                                            // Restarts the countdown at the NPC's attack speed,
                                            // which trackNpc read from npcManager for this NPC's
                                            // id.
                                            target.setTicksUntilAttack(tracked.getAttackSpeed());
                                        }
                                        if (flow != null) {
                                            step = 1;
                                            continue animationStep;
                                        }
                                        // Each id is handled and then the loop takes the next one
                                        // from the same iterator.
                                        continue animationLoop;
                                    }
                                    state = 0;
                                    continue stateLoop;
                                }
                                // Reached once all animation ids are done; with flow null and
                                // keyMiddle positive, the walk moves on to the next tracked NPC.
                                animation = flow;
                                if (keyMiddle > 0) {
                                    if (animation != null) {
                                        break stateLoop;
                                    }
                                    continue npcLoop;
                                }
                                step = 0;
                            }
                        }
                    }
                }
            }
            break;
        }
        // Hands over the XOR-adjusted key parts together with the chosen prayer, which is still
        // null when no NPC was selected.
        applyPrayer((char) outHigh, outMiddle, prayer, (char) outLow);
    }

    /**
     * Adds an NPC to trackedNpcs only when its id is one of 2215 to 2218, pairing it with the
     * attack speed npcManager reports for that id; a null NPC or any other id returns without
     * change. This method does not check whether the NPC is already in the list.
     */
    @Override
    public void trackNpc(long seed, NPC npc, short seedLow) {
        // Shifting seed left by 16 drops its top 16 bits, and the low 16 bits come from seedLow
        // with its sign bits masked off.
        long key = seed << 16 | (long) seedLow << 48 >>> 48;
        // linkKeys returns null, so flow is null and the null-NPC and id checks below both run.
        int[] flow = linkKeys(-5005238894912804660L, key);
        NPC target;
        try {
            target = npc;
            if (flow == null) {
                // Returns early for null so that getId is never called on a missing NPC.
                if (target == null) {
                    return;
                }
                target = npc;
            }
        } catch (IllegalStateException ex) {
            throw linkState18(ex, -5005469454651990446L, key);
        }
        IllegalStateException failure;
        failed: {
            try {
                int id = target.getId();
                if (flow != null) {
                    return;
                }
                // Four accepted ids; any other id ends the call without tracking.
                switch (id) {
                    case 2215:
                    case 2216:
                    case 2217:
                    case 2218:
                        break;
                    default:
                        return;
                }
            } catch (IllegalStateException ex) {
                try {
                    throw linkState19(ex, -5005469454651990446L, key);
                } catch (IllegalStateException relinked) {
                    failure = relinked;
                    break failed;
                }
            }
            try {
                // The attack speed is looked up once here and stored in the new entry, and
                // updateTargets later uses it to restart the timer.
                trackedNpcs.add(new TrackedNpc(npc, npcManager.getAttackSpeed(npc.getId())));
                return;
            } catch (IllegalStateException ex) {
                failure = ex;
            }
        }
        // Reached only when a handler stored a failure, and that failure has already been through
        // linkState19 or was raised by the add.
        throw linkState20(failure, -5005469454651990446L, key);
    }

    /**
     * Removes every list entry whose NPC is the same object as npc, but only for ids 2215 to 2218;
     * a null npc or any other id leaves the list as it is.
     */
    @Override
    public void untrackNpc(int keyHigh, short keyMiddle, short keyLow, NPC npc) {
        // keyHigh fills bits 32 to 63, keyMiddle bits 16 to 31 and keyLow bits 0 to 15, each short
        // masked so that its sign does not spread into higher bits.
        long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
        int[] flow = linkKeys2(-552644493159716335L, key);
        NPC target;
        try {
            target = npc;
            if (flow == null) {
                if (target == null) {
                    return;
                }
                target = npc;
            }
        } catch (IllegalStateException ex) {
            throw linkState21(ex, -552731704058110833L, key);
        }
        IllegalStateException failure;
        failed: {
            try {
                // Uses the same id filter as trackNpc, so any NPC trackNpc accepted is also
                // accepted for removal here.
                int id = target.getId();
                if (flow != null) {
                    return;
                }
                switch (id) {
                    case 2215:
                    case 2216:
                    case 2217:
                    case 2218:
                        break;
                    default:
                        return;
                }
            } catch (IllegalStateException ex) {
                try {
                    throw linkState22(ex, -552731704058110833L, key);
                } catch (IllegalStateException relinked) {
                    failure = relinked;
                    break failed;
                }
            }
            try {
                // Compares by reference, so only the exact NPC object passed in is removed, and
                // duplicate entries of it all go at once.
                trackedNpcs.removeIf(trackedNpc -> {
                    try {
                        return trackedNpc.getNpc() == npc;
                    } catch (IllegalStateException ex) {
                        // Rethrows the exception unchanged out of the predicate, so the outer
                        // handler receives it.
                        throw unwrapState(ex);
                    }
                });
                return;
            } catch (IllegalStateException ex) {
                failure = ex;
            }
        }
        throw linkState23(failure, -552731704058110833L, key);
    }

    /**
     * Identity function that gives the lambda an expression it can throw.
     */
    private static IllegalStateException unwrapState(IllegalStateException illegalStateException) {
        return illegalStateException;
    }

    /**
     * Turns a key pair into a slot index, and the first time a pending String slot is asked for,
     * it decodes that slot into decodedStrings. The index is the top 18 bits of the mixed key and
     * must fall in 0 to 6, the size of both arrays.
     */
    private static int decodeString(long key, long seed) {
        // The seed is copied into the top and bottom 16 bits; a seed of 0, as the resolvers pass,
        // leaves the key unchanged, so the index is key >>> 46.
        long mixed = key ^ (seed << 48 | seed);
        int index = (int) (mixed >>> 46);
        // Already decoded, so earlier work is reused and the slot is never decoded twice.
        if (decodedStrings[index] != null) {
            return index;
        }
        Object encoded = cache[index];
        // The slot already holds a resolved object, so there is nothing left to decode.
        if (!(encoded instanceof String)) {
            return index;
        }
        int shift;
        // Six bits, 42 to 47, choose a shift from this table; for example a value of 2 chooses 32.
        switch ((int) (mixed >>> 42 & 0x3fL)) {
            case 0:
                shift = 35;
                break;
            case 1:
                shift = 26;
                break;
            case 2:
                shift = 32;
                break;
            case 3:
                shift = 53;
                break;
            case 4:
                shift = 27;
                break;
            case 5:
                shift = 23;
                break;
            case 6:
                shift = 45;
                break;
            case 7:
                shift = 38;
                break;
            case 8:
                shift = 12;
                break;
            case 9:
                shift = 61;
                break;
            case 10:
                shift = 43;
                break;
            case 11:
                shift = 29;
                break;
            case 12:
                shift = 9;
                break;
            case 13:
                shift = 62;
                break;
            case 14:
                shift = 18;
                break;
            case 15:
                shift = 15;
                break;
            case 16:
                shift = 42;
                break;
            case 17:
                shift = 46;
                break;
            case 18:
                shift = 16;
                break;
            case 19:
                shift = 40;
                break;
            case 20:
                shift = 41;
                break;
            case 21:
                shift = 17;
                break;
            case 22:
                shift = 0;
                break;
            case 23:
                shift = 50;
                break;
            case 24:
                shift = 49;
                break;
            case 25:
                shift = 8;
                break;
            case 26:
                shift = 44;
                break;
            case 27:
                shift = 3;
                break;
            case 28:
                shift = 7;
                break;
            case 29:
                shift = 48;
                break;
            case 30:
                shift = 19;
                break;
            case 31:
                shift = 34;
                break;
            case 32:
                shift = 6;
                break;
            case 33:
                shift = 11;
                break;
            case 34:
                shift = 28;
                break;
            case 35:
                shift = 10;
                break;
            case 36:
                shift = 52;
                break;
            case 37:
                shift = 51;
                break;
            case 38:
                shift = 63;
                break;
            case 39:
                shift = 20;
                break;
            case 40:
                shift = 5;
                break;
            case 41:
                shift = 36;
                break;
            case 42:
                shift = 14;
                break;
            case 43:
                shift = 30;
                break;
            case 44:
                shift = 25;
                break;
            case 45:
                shift = 24;
                break;
            case 46:
                shift = 58;
                break;
            case 47:
                shift = 2;
                break;
            case 48:
                shift = 13;
                break;
            case 49:
                shift = 55;
                break;
            case 50:
                shift = 22;
                break;
            case 51:
                shift = 47;
                break;
            case 52:
                shift = 21;
                break;
            case 53:
                shift = 4;
                break;
            case 54:
                shift = 57;
                break;
            case 55:
                shift = 37;
                break;
            case 56:
                shift = 60;
                break;
            case 57:
                shift = 31;
                break;
            case 58:
                shift = 59;
                break;
            case 59:
                shift = 1;
                break;
            case 60:
                shift = 56;
                break;
            case 61:
                shift = 54;
                break;
            case 62:
                shift = 33;
                break;
            default:
                shift = 39;
                break;
        }
        // Splits the low 42 bits into six 7-bit parts, first part highest, and subtracts the shift
        // from each part, wrapping the result into 0 to 127.
        int[] parts = new int[6];
        for (int i = 0; i < 6; i++) {
            // Example: a 7-bit field of 10 with shift 35 gives -25, which the wrap turns into 103.
            int part = (int) (mixed >>> 7 * (5 - i) & 0x7fL) - shift;
            if (part < 0) {
                part += 128;
            }
            parts[i] = part;
        }
        char[] chars = ((String) encoded).toCharArray();
        // Each char is XORed with the parts in turn, repeating every six chars; the loop stops at
        // the first zero part and leaves the rest of the string unchanged.
        for (int i = 0; i < chars.length; i++) {
            int part = parts[i % parts.length];
            if (part == 0) {
                break;
            }
            chars[i] ^= part;
        }
        // Stores the result so that later calls for the same index return at once.
        decodedStrings[index] = new String(chars);
        return index;
    }

    /**
     * Marks all seven slots as pending by putting a String in each; decodeString decodes them, and
     * the resolvers replace them with reflective objects.
     */
    private static void initStrings() {
        cache[0] = "";
        cache[1] = "";
        cache[2] = "";
        cache[3] = "";
        cache[4] = "";
        cache[5] = "";
        cache[6] = "";
    }

    /**
     * Returns the Class for a key pair, loading it by its decoded name on first use and caching it
     * in the slot; any loading failure becomes a RuntimeException carrying the original
     * exception's text.
     */
    private static Class resolveClass(long key, long seed) {
        int index = NpcAttackTracker.decodeString(key, seed);
        Object object = cache[index];
        try {
            if (!(object instanceof String)) return (Class)object;
            object = Class.forName(decodedStrings[index]);
            cache[index] = object;
        }
        catch (Exception exception) {
            throw new RuntimeException(exception.toString());
        }
        return (Class)object;
    }

    /**
     * Linear search of one class's own fields for an exact name and an exact type match; returns
     * null when none match.
     */
    private static Field findDeclaredField(Class owner, String name, Class type) {
        Field[] fieldArray = owner.getDeclaredFields();
        int index = 0;
        while (index < fieldArray.length) {
            if (!fieldArray[index].getName().equals(name) || fieldArray[index].getType() != type) {
                ++index;
                continue;
            }
            return fieldArray[index];
        }
        return null;
    }

    /**
     * Checks the class itself first, then each super-interface depth first, returning the first
     * match found.
     */
    private static Field findFieldInInterfaces(Class owner, String name, Class type) {
        Field field = NpcAttackTracker.findDeclaredField(owner, name, type);
        if (field != null) {
            return field;
        }
        Class[] interfaces = owner.getInterfaces();
        if (interfaces != null) {
            for (int i = 0; i < interfaces.length; i++) {
                Field found = NpcAttackTracker.findFieldInInterfaces(interfaces[i], name, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Resolves a field from a decoded descriptor made of an owner key, a name and a type key,
     * separated by char 8, with both keys written in base 36; the Field found is cached in the
     * slot.
     */
    private static Field resolveField(long key, long seed) {
        int index = NpcAttackTracker.decodeString(key, seed);
        Object object = cache[index];
        if (!(object instanceof String)) {
            return (Field)object;
        }
        String descriptor = decodedStrings[index];
        // The owner key runs up to the first char-8 separator, and the name runs up to the second.
        int start = descriptor.indexOf(8);
        Class owner = NpcAttackTracker.resolveClass(Long.parseLong(descriptor.substring(0, start), 36), 0L);
        start++;
        int end = descriptor.indexOf(8, start);
        String name = descriptor.substring(start, end);
        end++;
        // The type key is the rest of the descriptor, with no closing separator.
        Class type = NpcAttackTracker.resolveClass(Long.parseLong(descriptor.substring(end), 36), 0L);
        Class current = owner;
        // Searches the owner, its interfaces, then each superclass in turn, stopping at
        // java.lang.Object with a RuntimeException that names the owner, type and field.
        while (true) {
            Field field = NpcAttackTracker.findDeclaredField(current, name, type);
            if (field != null) {
                cache[index] = field;
                return field;
            }
            Class[] interfaces = current.getInterfaces();
            if (interfaces != null) {
                for (int i = 0; i < interfaces.length; i++) {
                    Field found = NpcAttackTracker.findFieldInInterfaces(interfaces[i], name, type);
                    if (found != null) {
                        cache[index] = found;
                        return found;
                    }
                }
            }
            if (current.getName().equals("java.lang.Object")) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("NoSuchFieldException in ").append(owner.getName()).append(' ').append(type.getName())
                        .append(' ').append(name);
                throw new RuntimeException(buffer.toString());
            }
            current = current.getSuperclass();
            // When the chain ends without reaching Object, for example for an interface owner, the
            // search continues in a class resolved from a fixed key.
            if (current == null) {
                current = NpcAttackTracker.resolveClass(349694839413242L, 0L);
            }
        }
    }

    /**
     * A method matches only on its name, exact return type, parameter count and each parameter
     * type in order.
     */
    private static Method findDeclaredMethod(Class owner, String name, Class returnType, int parameterCount, Class[] parameters) {
        for (Method method : owner.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getReturnType() == returnType) {
                Class[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length == parameterCount) {
                    int i = 0;
                    while (true) {
                        if (i >= parameterCount) {
                            return method;
                        }
                        if (parameterTypes[i] != parameters[i]) {
                            break;
                        }
                        i++;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same depth-first interface walk as findFieldInInterfaces, applied to methods.
     */
    private static Method findMethodInInterfaces(Class owner, String name, Class returnType, int parameterCount, Class[] parameters) {
        Method method = NpcAttackTracker.findDeclaredMethod(owner, name, returnType, parameterCount, parameters);
        if (method != null) {
            return method;
        }
        Class[] interfaces = owner.getInterfaces();
        if (interfaces != null) {
            for (int i = 0; i < interfaces.length; i++) {
                Method found = NpcAttackTracker.findMethodInInterfaces(interfaces[i], name, returnType, parameterCount, parameters);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Resolves a method from a decoded descriptor: an owner key, a name, then one base-36 type key
     * per parameter followed by one for the return type, each ended by char 8.
     */
    private static Method resolveMethod(long key, long seed) {
        int index = NpcAttackTracker.decodeString(key, seed);
        Object object = cache[index];
        if (!(object instanceof String)) {
            return (Method)object;
        }
        String descriptor = decodedStrings[index];
        int start = descriptor.indexOf(8);
        Class owner = NpcAttackTracker.resolveClass(Long.parseLong(descriptor.substring(0, start), 36), 0L);
        start++;
        int end = descriptor.indexOf(8, start);
        String name = descriptor.substring(start, end);
        int typeCount = -1;
        int position = end;
        // Counts the separators after the name, which is one per type; for example, two parameters
        // plus a return type give typeCount 3 and parameterCount 2.
        do {
            typeCount++;
            position++;
        } while ((position = descriptor.indexOf(8, position)) > -1);
        int parameterCount = typeCount - 1;
        Class[] parameters = new Class[parameterCount];
        Class returnType = null;
        int typeStart = end + 1;
        // Reads the types in order; the first parameterCount of them are parameters, and the last
        // one read stays in returnType.
        for (int i = 0; i < typeCount; i++) {
            int typeEnd = descriptor.indexOf(8, typeStart);
            returnType = NpcAttackTracker.resolveClass(Long.parseLong(descriptor.substring(typeStart, typeEnd), 36), 0L);
            if (i < parameterCount) {
                parameters[i] = returnType;
            }
            typeStart = typeEnd + 1;
        }
        // First pass: declared methods of the owner and each superclass, up to java.lang.Object.
        Class current = owner;
        while (true) {
            Method method = NpcAttackTracker.findDeclaredMethod(current, name, returnType, parameterCount, parameters);
            if (method != null) {
                cache[index] = method;
                return method;
            }
            if (current.getName().equals("java.lang.Object")) {
                break;
            }
            if ((current = current.getSuperclass()) == null) {
                NpcAttackTracker.resolveClass(349694839413242L, 0L);
                break;
            }
        }
        // Second pass: the interfaces of the owner and of each superclass, searched depth first.
        Class searched = owner;
        while (true) {
            Class[] interfaces;
            if ((interfaces = searched.getInterfaces()) != null) {
                for (int i = 0; i < interfaces.length; i++) {
                    Method method = NpcAttackTracker.findMethodInInterfaces(interfaces[i], name, returnType, parameterCount, parameters);
                    if (method != null) {
                        cache[index] = method;
                        return method;
                    }
                }
            }
            if (searched.getName().equals("java.lang.Object")) {
                break;
            }
            if ((searched = searched.getSuperclass()) == null) {
                searched = NpcAttackTracker.resolveClass(349694839413242L, 0L);
            }
        }
        // Nothing matched in either pass, so the error names the owner, return type, method name
        // and parameter types.
        StringBuffer buffer = new StringBuffer();
        buffer.append("NoSuchMethodException in ").append(owner.getName()).append(' ').append(returnType.getName()).append(' ')
                .append(name).append('(');
        int i = 0;
        while (i < parameterCount) {
            buffer.append(parameters[i].getName());
            if (++i < parameterCount) {
                buffer.append("");
            }
        }
        buffer.append(')');
        throw new RuntimeException(buffer.toString());
    }

    private static MethodHandle createHandle(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String siteName, MethodType methodType, long key, long seed) {
        char kind = siteName.charAt(0);
        Field field = null;
        Method method = null;
        try {
            MethodHandle methodHandle;
            if (kind != '\u00db' && kind != 'a' && kind != 'w' && kind != '\u00f3') {
                method = NpcAttackTracker.resolveMethod(key, seed);
                Class declaringClass = method.getDeclaringClass();
                String name = method.getName();
                // The handle type comes from the resolved method itself, not from the call site
                // type; invokeBootstrap converts between the two.
                MethodType handleType = MethodType.methodType(method.getReturnType(), method.getParameterTypes());
                if (kind == '\u00da') {
                    methodHandle = lookup.findVirtual(declaringClass, name, handleType);
                } else if (kind == '$') {
                    methodHandle = lookup.findStatic(declaringClass, name, handleType);
                } else {
                    methodHandle = lookup.findSpecial(declaringClass, name, handleType, declaringClass);
                }
            } else {
                field = NpcAttackTracker.resolveField(key, seed);
                Class declaringClass = field.getDeclaringClass();
                String name = field.getName();
                Class fieldType = field.getType();
                if (kind == '\u00db') {
                    methodHandle = lookup.findGetter(declaringClass, name, fieldType);
                } else if (kind == 'a') {
                    methodHandle = lookup.findSetter(declaringClass, name, fieldType);
                } else if (kind == 'w') {
                    methodHandle = lookup.findStaticGetter(declaringClass, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(declaringClass, name, fieldType);
                }
            }
            // Adds two ignored long parameters at the end, so the handle accepts the two key longs
            // every call site passes after its real arguments.
            return MethodHandles.dropArguments(methodHandle, methodType.parameterCount() - 2, long.class, long.class);
        }
        catch (Exception exception) {
            StringBuilder builder = new StringBuilder();
            builder.append(exception.getClass().getName()).append("")
                    .append(field != null ? field.toString() : method != null ? method.toString() : " null ")
                    .append("").append(exception.toString());
            throw new RuntimeException(builder.toString());
        }
    }

    /**
     * Runs on the first call through a site: it resolves the real handle from the two trailing key
     * longs, makes that handle the site's target, then performs this first call itself.
     */
    private static Object invokeBootstrap(MethodHandles.Lookup lookup, MutableCallSite mutableCallSite, String siteName, MethodType methodType, Object[] args) throws Throwable {
        long firstKey = (Long)args[args.length - 2];
        long secondKey = (Long)args[args.length - 1];
        MethodHandle methodHandle = NpcAttackTracker.createHandle(lookup, mutableCallSite, siteName, methodType, firstKey, secondKey);
        // After this, later calls through the site go straight to the resolved handle and skip
        // this method.
        mutableCallSite.setTarget(MethodHandles.explicitCastArguments(methodHandle, methodType));
        // Spreads the collected arguments back out, including the two longs that the handle
        // ignores.
        return methodHandle.asSpreader(Object[].class, args.length).invoke(args);
    }

    /**
     * Creates a mutable call site whose first target collects all arguments into an array and
     * forwards them to invokeBootstrap, together with the lookup, site name, type and the site
     * itself.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String siteName, MethodType methodType) {
        MutableCallSite mutableCallSite = new MutableCallSite(methodType);
        try {
            // The collector takes every site parameter, and the four inserted values fill the
            // leading parameters of the invoke signature, so the result matches methodType after
            // the explicit casts.
            mutableCallSite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(invokeHandle()
                    .asCollector(Object[].class, methodType.parameterCount()), 0, lookup, mutableCallSite, siteName, methodType), methodType));
            return mutableCallSite;
        } catch (Exception exception) {
            throw new RuntimeException(new StringBuilder()
                    .append("net/runelite/client/plugins/externals/advbossswapper/a/b/c8").append("").append(siteName)
                    .append("").append(methodType.toString()).toString(), exception);
        }
    }

    /**
     * Its null result makes updateTargets take every flow == null branch.
     */
    private static int[] computeKeys(long first, long second) {
        // a read of the flow keys, which nothing sets
        return null;
    }

    /**
     * Looks up, once, a static method of this class with the (Lookup, String, MethodType) to
     * CallSite signature that bootstrapCallSite has, and keeps it in cell 1; a lookup failure is
     * stored instead and thrown on each use.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(NpcAttackTracker.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Signature of the bootstrap methods: lookup, site name and call type in, CallSite out.
     */
    private static MethodType bootstrapType() {
        Class<?>[] classArray = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classArray);
    }

    /**
     * Signature shared by the computeKeys, linkKeys and linkKeys2 methods: two longs in, an int
     * array out.
     */
    private static MethodType keysType() {
        Class<?>[] classArray = new Class<?>[]{long.class, long.class};
        return MethodType.methodType(int[].class, classArray);
    }

    /**
     * Passes the caught exception and the two key longs through the call site kept in cell 2,
     * building that site on first use. The caller throws whatever the site returns, and any
     * Throwable raised by the target propagates unchecked through pass.
     */
    private static IllegalStateException linkState1(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                // Builds the site through the bootstrap handle with this class's lookup, a site
                // name and stateType; a LinkageError is stored in the cell so that later calls
                // fail the same way.
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // invokeExact requires the static types to match stateType exactly: an
            // IllegalStateException and two longs in, an IllegalStateException out.
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Call type for every linkState site: the exception and the two key longs in, an exception
     * out.
     */
    private static MethodType stateType() {
        Class<?>[] classArray = new Class<?>[]{IllegalStateException.class, long.class, long.class};
        return MethodType.methodType(IllegalStateException.class, classArray);
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 3.
     */
    private static IllegalStateException linkState2(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 4.
     */
    private static IllegalStateException linkState3(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 5.
     */
    private static IllegalStateException linkState4(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 6.
     */
    private static IllegalStateException linkState5(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 7.
     */
    private static IllegalStateException linkState6(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 8.
     */
    private static IllegalStateException linkState7(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 9.
     */
    private static IllegalStateException linkState8(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 10.
     */
    private static IllegalStateException linkState9(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 11.
     */
    private static IllegalStateException linkState10(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 12.
     */
    private static IllegalStateException linkState11(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 13.
     */
    private static IllegalStateException linkState12(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 14.
     */
    private static IllegalStateException linkState13(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 15.
     */
    private static IllegalStateException linkState14(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 16.
     */
    private static IllegalStateException linkState15(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 17.
     */
    private static IllegalStateException linkState16(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 18.
     */
    private static IllegalStateException linkState17(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Returns null, so trackNpc runs its null-NPC and id checks.
     */
    private static int[] linkKeys(long first, long second) {
        // a read of the flow keys, which nothing sets
        return null;
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 20.
     */
    private static IllegalStateException linkState18(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 21.
     */
    private static IllegalStateException linkState19(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 22.
     */
    private static IllegalStateException linkState20(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Returns null, so untrackNpc runs its null-NPC and id checks.
     */
    private static int[] linkKeys2(long first, long second) {
        // a read of the flow keys, which nothing sets
        return null;
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 24.
     */
    private static IllegalStateException linkState21(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 25.
     */
    private static IllegalStateException linkState22(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkState1, with its call site kept in cell 26.
     */
    private static IllegalStateException linkState23(IllegalStateException exception, long first, long second) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (IllegalStateException) ((CallSite) linked.get()).getTarget().invokeExact(exception, first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up, once, a static method of this class whose signature matches invokeBootstrap's, and
     * keeps it in cell 27 for bootstrapCallSite to wrap.
     */
    private static MethodHandle invokeHandle() {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, MethodHandles.lookup().findStatic(NpcAttackTracker.class, "", invokeType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(27, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, call site, site name, call type and the collected argument array in, the call's
     * result as an Object out.
     */
    private static MethodType invokeType() {
        Class<?>[] classArray = new Class<?>[]{MethodHandles.Lookup.class, MutableCallSite.class, String.class, MethodType.class,
                Object[].class};
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Holds each linked value or its linking error in a fixed numbered cell, so every link is
     * attempted at most once and any later call sees the same outcome.
     */
    private static final class Linkage {
        /**
         * Twenty-eight cells, addressed by the fixed numbers used in the methods above.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(28);
        final Object value;
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet lets only the first writer fill a cell; a thread that loses the race gets
         * the winner's entry back, so all callers share one call site.
         */
        static Linkage keep(int cell, Object object, LinkageError linkageError) {
            cells.compareAndSet(cell, null, new Linkage(object, linkageError));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on every use instead of linking again.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap method and checks that it returned a CallSite whose target type equals
         * args[2], the requested call type; other failures that are not Errors become a
         * BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object... args) {
            try {
                Object made = methodHandle.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a method with at least two parameters and a Lookup first; it invokes it and
         * passes the result through an identity handle of the class in args[2], which casts it to
         * that type.
         */
        static Object constant(MethodHandle methodHandle, Object... args) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(methodHandle.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Converts a reflective failure into the matching LinkageError: an existing LinkageError
         * cause is returned as is, and otherwise the checks below choose the error type, with
         * IncompatibleClassChangeError as the default.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the original cause when there is one, otherwise the
            // reflective exception itself.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Generics are erased, so the cast does nothing at run time and any Throwable, checked or
         * not, is thrown without being wrapped. The RuntimeException return type only lets callers
         * write throw pass(thrown); the method never returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
