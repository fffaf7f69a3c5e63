/*
 * Tracks a stamina gauge for each player and turns it into movement-speed modifiers, stumbles and
 * a prone fall pose during a chase. The player tick handler does the main work, at the end phase
 * on the server. It re-checks whether a hunting Todd is after the player and derives movement and
 * sprint from displacement and ground contact. It then advances the player's ChaseStamina, updates
 * the pin, the fall pose and the speed attribute, and syncs the gauge to the client through Net.
 * The jump, logout and respawn handlers and the public pin and fall calls all work on the same
 * per-player State map.
 */
package com.example.toddfang.chase;

import com.example.toddfang.net.Net;
import com.example.toddfang.scene.Scenes;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Owns every player's run state and converts it into speed and stumbles. Runs on the player tick: sprinting
 * while hunted drains the stamina; walking or standing still lets it recover.
 */
@Mod.EventBusSubscriber(modid = "toddfang")
public final class ChaseRun {

    /** Id of the chase speed modifier on the movement speed attribute. */
    public static final UUID SPEED_ID = UUID.fromString("7d3a1c52-4e8b-4f0a-a6d2-93b1c0e5f714");
    /**
     * Reach of the search around the player for a Todd that counts as chasing; hunterComing
     * searches a wider 120.
     */
    private static final double CHASE_RANGE = 96.0;

    /**
     * One instance per player, living in STATES from the first tick, pin or fall until logout or
     * respawn removes it, so a respawned player starts again with a full gauge.
     */
    private static final class State {
        final ChaseStamina stamina = new ChaseStamina();
        boolean chased;
        boolean sentChased;
        boolean lying;        // current fall pose, tracked to detect edges
        boolean pinned;       // held down by a scene until released
        boolean wasSprinting; // sprint state at the last ground contact, carried through a jump
        int heldTicks;        // bounds how often a fall is held for an approaching hunter
        int pinTicks;         // bounds the pin too, so players never stay pinned
        double lastX, lastZ;  // horizontal displacement per tick is the movement sense
        float applied;        // last speed modifier written, to only touch the attribute on change
        int seed;             // sent to the client, new for every stumble
    }

    /**
     * Keyed by the player's UUID. Entries are made on demand with computeIfAbsent; only onJump
     * uses get, and it ignores players without a state.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    private static final Random RNG = new Random();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Only the END phase of a server player's tick is handled, so each player advances once
        // per tick.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer sp)) return;
        State s = STATES.computeIfAbsent(sp.m_20148_(), id -> new State());

        // Chase detection is re-evaluated every 4 ticks.
        if (sp.f_19797_ % 4 == 0) s.chased = isChased(sp);

        // Movement comes from position displacement between ticks.
        double dx = sp.m_20185_() - s.lastX, dz = sp.m_20189_() - s.lastZ;
        // lastX and lastZ start at 0, so the first tick of a new state measures from the origin
        // and usually counts as moving.
        s.lastX = sp.m_20185_(); s.lastZ = sp.m_20189_();
        boolean moving = dx * dx + dz * dz > 0.0025; // ~0.05 blocks a tick
        // A jump keeps the sprint it took off with until it lands.
        boolean sprinting = sp.m_20142_() || (!sp.m_20096_() && s.wasSprinting);
        // Updated only on the ground, so in the air the line above keeps reading the takeoff
        // value.
        if (sp.m_20096_()) s.wasSprinting = sp.m_20142_();
        // Two fresh rolls each tick: the first is tested against the stumble or fall chance, and
        // the second picks the variant.
        int event = s.stamina.tick(s.chased, sprinting, moving, RNG.nextFloat(), RNG.nextFloat());
        // Skipped on a tick that already produced an event; airborne then stays set, so the
        // landing is rolled on the next grounded tick.
        if (event == 0 && s.stamina.airborne && sp.m_20096_()) {
            event = s.stamina.landed(RNG.nextFloat(), RNG.nextFloat()); // touchdown after a jump is rolled too
        }
        // Event 2 means the gauge ran empty, which adds the out-of-breath sound; either way the
        // new state is sent at once.
        if (event != 0) stumbled(sp, s, event == 2);

        // A pin is released after 1200 ticks at most.
        if (s.pinned) {
            if (++s.pinTicks > 1200) {
                pin(sp, false);
            }
        } else {
            // Resetting whenever the player is not pinned gives each pin the full 1200 ticks.
            s.pinTicks = 0;
        }
        // Runs after the stamina tick so it sees this tick's decremented fall timer.
        tickFall(sp, s);
        // an emptied gauge forces a walk
        if (s.stamina.exhausted && sprinting) sp.m_6858_(false);
        applySpeed(sp, s, s.stamina.speed(s.chased, sprinting));
        // Sent every other tick while chased, and whenever the chased flag changes.
        if ((s.chased && sp.f_19797_ % 2 == 0) || s.chased != s.sentChased) send(sp, s);
    }

    // Jumps cost stamina only while chased; a jump that empties the gauge stumbles on takeoff.
    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        State s = STATES.get(sp.m_20148_());
        // Without a state or a chase the jump costs nothing and does not mark the player airborne,
        // so no landing stumble can follow.
        if (s == null || !s.chased) return;
        if (s.stamina.jumped() == 2) stumbled(sp, s, true);
    }

    /**
     * Keeps the player in a prone pose while a fall is in its lying window or while pinned, with a sound and
     * dust from the ground when going down.
     */
    private static void tickFall(ServerPlayer sp, State s) {
        ChaseStamina st = s.stamina;
        // elapsed is 60 minus stumbleTicks, so the player lies while stumbleTicks runs from 54
        // down to 13; a pin counts as lying whatever the timer says.
        boolean lying = s.pinned
                || (st.stumble == ChaseStamina.Variant.FALL && st.stumbleTicks > 0
                && ChaseStamina.lying(ChaseStamina.Variant.FALL.ticks - st.stumbleTicks));
        // A scene may pin the fallen player; otherwise an approaching hunter holds the fall a bounded number of times.
        if (lying && !s.pinned) {
            // Scenes is asked on every lying tick until it accepts; once the player is pinned, the
            // hunter hold no longer runs.
            if (Scenes.onFall(sp)) {
                s.pinned = true;
            } else if (s.heldTicks < 200 && hunterComing(sp) && st.holdFall()) {
                s.heldTicks++;
            }
        } else if (!lying) {
            s.heldTicks = 0;
        }
        // Only the rising edge sets the pose and plays the sound and the dust, so they happen once
        // per fall.
        if (lying && !s.lying) {
            sp.setForcedPose(Pose.SWIMMING);
            sp.m_9236_().m_5594_(null, sp.m_20183_(), SoundEvents.f_12319_, SoundSource.PLAYERS, 1.0f, 0.8f);
            // dust where the body went down
            BlockState below = sp.m_9236_().m_8055_(sp.m_20183_().m_7495_());
            if (!below.m_60795_() && sp.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, below),
                        sp.m_20185_(), sp.m_20186_() + 0.1, sp.m_20189_(), 18, 0.5, 0.05, 0.5, 0.1);
            }
        } else if (!lying && s.lying) {
            sp.setForcedPose(null);
        }
        s.lying = lying;
    }

    /** Whether a hunting, non-werewolf Todd targeting this player is within 120 blocks. */
    private static boolean hunterComing(ServerPlayer sp) {
        // Unlike isChased, this does not require the Todd to have seen the player recently, and it
        // leaves out a werewolf Todd.
        return !sp.m_9236_().m_6443_(Todd.class, sp.m_20191_().m_82400_(120.0),
                todd -> todd.mode() == Mode.HUNT
                        && todd.combat.target() == sp && !todd.isWerewolf()).isEmpty();
    }

    /**
     * Pins or releases the player; releasing clears the prone pose.
     */
    public static void pin(ServerPlayer sp, boolean on) {
        // Creates the state if it is missing, so a scene may pin a player who has not ticked yet.
        State s = STATES.computeIfAbsent(sp.m_20148_(), id -> new State());
        s.pinned = on;
        // the tick loop only clears the pose on an edge of the fall timer, so clear it here
        if (!on && s.lying) {
            sp.setForcedPose(null);
            s.lying = false;
        }
    }

    /** Forces a fall on the player. */
    public static void fall(ServerPlayer sp) {
        State s = STATES.computeIfAbsent(sp.m_20148_(), id -> new State());
        // Restarts the 60-tick FALL regardless of cooldown or a stumble already running; it is
        // sent without the out-of-breath sound.
        s.stamina.fall();
        stumbled(sp, s, false);
    }

    private static void stumbled(ServerPlayer sp, State s, boolean outOfBreath) {
        s.seed = RNG.nextInt(); // a new seed for every stumble
        if (outOfBreath) {
            sp.m_9236_().m_5594_(null, sp.m_20183_(), SoundEvents.f_12324_, SoundSource.PLAYERS, 0.35f, 0.6f);
        }
        send(sp, s);
    }

    private static void send(ServerPlayer sp, State s) {
        ChaseStamina st = s.stamina;
        // The variant goes out as its ordinal, which ties the client to the declaration order of
        // ChaseStamina.Variant.
        Net.send(sp, new Net.Stamina(st.value, s.chased, st.exhausted,
                st.stumbleTicks, st.stumble.ordinal(), s.seed));
        // Recording the sent flag lets onPlayerTick send exactly one update when a chase ends.
        s.sentChased = s.chased;
    }

    private static boolean isChased(ServerPlayer sp) {
        // Chased while a hunting Todd targets this player and has seen them within the last 100 ticks.
        return !sp.m_9236_().m_6443_(Todd.class, sp.m_20191_().m_82400_(CHASE_RANGE),
                t -> t.mode() == Mode.HUNT
                        && t.combat.target() == sp && t.senses.ticksUnseen < 100).isEmpty();
    }

    private static void applySpeed(ServerPlayer sp, State s, float amount) {
        // Skips attribute work when the amount is within 1e-4 of the last one written; applied
        // starts at 0, so a player who is never chased never gets the modifier.
        if (Math.abs(amount - s.applied) < 1.0e-4f) return;
        AttributeInstance inst = sp.m_21051_(Attributes.f_22279_);
        inst.m_22120_(SPEED_ID); // the same id can't be added twice
        // A zero amount leaves the modifier off. MULTIPLY_TOTAL scales speed by 1 plus the amount,
        // so 0.27 gives 1.27 times and the FALL's -1.0 gives zero.
        if (amount != 0.0f) {
            inst.m_22118_(new AttributeModifier(SPEED_ID, "todd chase run", amount,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        s.applied = amount;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Clears the state, a lying pose and the speed modifier on the player object as it leaves.
        State dropped = STATES.remove(e.getEntity().m_20148_());
        if (dropped != null && dropped.lying) e.getEntity().setForcedPose(null);
        AttributeInstance inst = e.getEntity().m_21051_(Attributes.f_22279_);
        if (inst != null) inst.m_22120_(SPEED_ID);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        // Only the state is dropped; the next tick creates a fresh one with a full gauge.
        STATES.remove(e.getEntity().m_20148_());
    }

    private ChaseRun() {}
}
