/*
 * Registers Todd's GeckoLib controllers and picks, each time a predicate runs, which looping or
 * held animation fits his current state. The "wolf" and "human" controllers each return STOP in
 * the other form, so only one body layer drives the model at a time. While transforming, the wolf
 * controller plays the transform and the human one stops. Two injury layers read
 * `combat.injuryBits()` and overlay arm and leg poses in human form. A fifth controller always
 * returns STOP and only plays animations started through its trigger keys.
 */
package com.example.toddfang.todd;

import java.util.Locale;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;

import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

/** Registrazione dei controller GeckoLib di Todd: "wolf" per la forma da lupo, "human" per quella
 *  umana, due strati per le ferite e un controller di azioni attivabili. */
final class ToddAnimations {

    private ToddAnimations() {}

    /**
     * Every animation key below is one of these two prefixes plus a suffix, so a key's prefix
     * decides which model set it belongs to.
     */
    private static final String WOLF = "animation.todd_werewolf.";
    private static final String HUMAN = "animation.todd.";

    // Pre-costruiti a livello di classe (mai nel loop della predicate).
    private static final RawAnimation WOLF_IDLE = loop(WOLF + "idle");
    private static final RawAnimation WOLF_WALK = loop(WOLF + "walk");
    private static final RawAnimation WOLF_RUN = loop(WOLF + "run");
    /**
     * Transform and death use `thenPlayAndHold`, so they stop on their last frame while the
     * predicate keeps returning them, rather than looping.
     */
    private static final RawAnimation WOLF_TRANSFORM = RawAnimation.begin().thenPlayAndHold(WOLF + "transform");
    private static final RawAnimation WOLF_DEATH = RawAnimation.begin().thenPlayAndHold(WOLF + "death");
    private static final RawAnimation H_IDLE = loop(HUMAN + "idle");
    private static final RawAnimation H_TALK = loop(HUMAN + "talk");
    // Ferite: pose di braccio e gamba, sovrapposte all'animazione principale.
    private static final RawAnimation H_ARM_FULL_R = loop(HUMAN + "wound_arm_full_r");
    private static final RawAnimation H_ARM_FULL_L = loop(HUMAN + "wound_arm_full_l");
    private static final RawAnimation H_ARM_HALF_R = loop(HUMAN + "wound_arm_half_r");
    private static final RawAnimation H_ARM_HALF_L = loop(HUMAN + "wound_arm_half_l");
    private static final RawAnimation H_LEG_R = loop(HUMAN + "wound_leg_r");
    private static final RawAnimation H_LEG_L = loop(HUMAN + "wound_leg_l");
    private static final RawAnimation H_WALK = loop(HUMAN + "walk");
    private static final RawAnimation H_IDLE_HUNT = loop(HUMAN + "idle_hunt");
    private static final RawAnimation H_STALK = loop(HUMAN + "stalk");
    private static final RawAnimation H_RUN = loop(HUMAN + "run");
    private static final RawAnimation H_SNEAK = loop(HUMAN + "sneak");
    private static final RawAnimation H_SNEAK_WALK = loop(HUMAN + "sneak_walk");
    private static final RawAnimation H_SIT = loop(HUMAN + "sit");
    private static final RawAnimation H_EAT = loop(HUMAN + "eat");
    private static final RawAnimation H_SLEEP = loop(HUMAN + "sleep");
    private static final RawAnimation H_SWIM = loop(HUMAN + "swim");
    private static final RawAnimation H_TREAD = loop(HUMAN + "tread");

    /**
     * Used for states the predicates return on every tick, so the animation repeats until the
     * state changes.
     */
    private static RawAnimation loop(String n) {
        return RawAnimation.begin().thenLoop(n);
    }

    /**
     * Used for the trigger keys: one play, after which the controller goes back to whatever its
     * predicate returns.
     */
    private static RawAnimation once(String n) {
        return RawAnimation.begin().thenPlay(n);
    }

    /**
     * Adds the five controllers to the registrar. The number after each controller's name is
     * GeckoLib's transition length in ticks (3, 5, 6, 6, 2).
     */
    static void register(Todd e, AnimatableManager.ControllerRegistrar data) {
        // The checks run in priority order: form, transformation, m_21224_, movement, then idle.
        // The trigger keys chained on this controller play once on demand in wolf form.
        data.add(new AnimationController<>(e, "wolf", 3, s -> {
            if (!e.isWerewolf() && !e.isTransforming())
                return PlayState.STOP;
            if (e.isTransforming())
                return s.setAndContinue(WOLF_TRANSFORM);
            // This is checked after `isTransforming`, so a transformation in progress outranks it.
            if (e.m_21224_())
                return s.setAndContinue(WOLF_DEATH);
            // The movement threshold is 0.015 here, against 0.012 in human form. For example,
            // animSpeed 0.02 with runBlend 0.3 gives WOLF_WALK, and the same speed with runBlend
            // 0.6 gives WOLF_RUN.
            if (e.animSpeed > 0.015f)
                return s.setAndContinue(e.runBlend > 0.5f ? WOLF_RUN : WOLF_WALK);
            return s.setAndContinue(WOLF_IDLE);
        })
                .triggerableAnim("attack", once(WOLF + "attack"))
                .triggerableAnim("claw", once(WOLF + "claw"))
                .triggerableAnim("smash", once(WOLF + "smash"))
                .triggerableAnim("howl", once(WOLF + "howl"))
                .triggerableAnim("hurt", once(WOLF + "hurt"))
                .triggerableAnim("bite", once(WOLF + "bite"))
                .triggerableAnim("leap", once(WOLF + "leap")));

        data.add(new AnimationController<>(e, "human", 5, s -> {
            if (e.isWerewolf() || e.isTransforming())
                return PlayState.STOP;
            // `aware` only selects between stalking and walking when moving, and between hunting
            // idle and plain idle when still.
            boolean moving = e.animSpeed > 0.012f;
            boolean aware = e.armed();
            // The speed is reset to 1.0 on every evaluation. Without it, a speed scaled for
            // swimming, stalking or walking would carry over into sleep, sit, eat and the other
            // states, which never set their own speed.
            s.getController().setAnimationSpeed(1.0);
            if (e.m_5803_()) return s.setAndContinue(H_SLEEP);
            if (e.m_20159_()) return s.setAndContinue(H_SIT);
            if (e.isEating()) return s.setAndContinue(H_EAT);
            if (e.m_6069_() || e.m_20089_() == Pose.SWIMMING) {
                // The swim speed follows movement. For example, animSpeed 0.15 gives 0.15 / 0.10 =
                // 1.5, which is then passed to m_14036_ with 0.7 and 1.8. When not moving, the
                // speed is fixed at 0.5.
                s.getController().setAnimationSpeed(moving ? Mth.m_14036_(e.animSpeed / 0.10f, 0.7f, 1.8f) : 0.5);
                return s.setAndContinue(H_SWIM);
            }
            if (e.m_20069_()) return s.setAndContinue(H_TREAD);
            if (e.m_6144_()) return s.setAndContinue(moving ? H_SNEAK_WALK : H_SNEAK);
            if (moving) {
                // Running wins over stalking, so `aware` only matters at walking pace.
                if (e.runBlend > 0.5f) return s.setAndContinue(H_RUN);
                if (aware) {
                    // Stalking is scaled against 0.043. For example, animSpeed 0.02 gives about
                    // 0.47, which goes through m_14036_ with 0.6 and 2.2.
                    s.getController().setAnimationSpeed(Mth.m_14036_(e.animSpeed / 0.043f, 0.6f, 2.2f));
                    return s.setAndContinue(H_STALK);
                }
                // Plain walking is scaled against 0.11, so animSpeed 0.11 gives exactly 1.0 before
                // m_14036_ with 0.7 and 2.1.
                s.getController().setAnimationSpeed(Mth.m_14036_(e.animSpeed / 0.11f, 0.7f, 2.1f));
                return s.setAndContinue(H_WALK);
            }
            // TALK mode is reached only when Todd is standing still, since every moving case has
            // already returned.
            if (e.mode() == Mode.TALK)
                return s.setAndContinue(H_TALK);
            return s.setAndContinue(aware ? H_IDLE_HUNT : H_IDLE);
        }));

        // Strati ferite, uno per le braccia e uno per le gambe. Per il braccio la ferita piena
        // prevale su quella a metà; per la gamba la destra prevale sulla sinistra.
        data.add(new AnimationController<>(e, "injury_arm", 6, s -> {
            if (e.isWerewolf() || e.isTransforming()) return PlayState.STOP;
            // The arm bits are: 0b0001 half right, 0b0010 full right, 0b0100 half left, 0b1000
            // full left. For example, m = 0b0101 has neither full bit set and 0b0001 set, so it
            // picks H_ARM_HALF_R.
            int m = e.combat.injuryBits();
            RawAnimation anim =
                    (m & 0b0010) != 0 ? H_ARM_FULL_R :
                    (m & 0b1000) != 0 ? H_ARM_FULL_L :
                    (m & 0b0001) != 0 ? H_ARM_HALF_R :
                    (m & 0b0100) != 0 ? H_ARM_HALF_L : null;
            // Returning STOP when no arm bit is set leaves this layer empty, and the main
            // animation's arms show through.
            if (anim == null) return PlayState.STOP;
            return s.setAndContinue(anim);
        }));
        data.add(new AnimationController<>(e, "injury_leg", 6, s -> {
            if (e.isWerewolf() || e.isTransforming()) return PlayState.STOP;
            int m = e.combat.injuryBits();
            // Either of bits 4–5 means the right leg, and either of bits 6–7 means the left. For
            // example, m = 0b11010000 has bit 4 set, so it picks H_LEG_R even though the left bits
            // are set too.
            RawAnimation anim = (m & 0b110000) != 0 ? H_LEG_R :
                    (m & 0b11000000) != 0 ? H_LEG_L : null;
            if (anim == null) return PlayState.STOP;
            return s.setAndContinue(anim);
        }));

        // The predicate always returns STOP, so this layer is silent until a trigger key starts
        // one of the animations below.
        AnimationController<Todd> act = new AnimationController<>(e, "human_action", 2, s -> PlayState.STOP);
        for (Todd.Action a : Todd.Action.values()) {
            // Each key is the enum constant's name in lower case under Locale.ROOT, so EXECUTE
            // becomes "execute" whatever the default locale is.
            String n = a.name().toLowerCase(Locale.ROOT);
            act.triggerableAnim(n,
                    a == Todd.Action.EXECUTE ? RawAnimation.begin().thenPlayAndHold(HUMAN + n) : once(HUMAN + n));
        }
        // "draw" is added after the loop as one more one-shot key on the same controller.
        act.triggerableAnim("draw", once(HUMAN + "draw"));
        data.add(act);
    }
}
