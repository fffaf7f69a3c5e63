/*
 * Starts Todd's cutscenes and supplies the named callables that the cinema scripts call while a
 * scene runs. The play entry points first check that the player can be shown a scene. They then
 * put Todd into SCENE mode with a fresh SceneAct and hand the player, with Todd as the "todd"
 * role, to Cinema.play. The callables registered in register() reach that same act through
 * scene(), so placing, holding, dragging and the kill all work on one shared state. The player's
 * pin is set through ChaseRun and is freed by a failed start, by the kill or by the release
 * callable.
 */
package com.example.toddfang.scene;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.chase.ChaseRun;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.todd.act.HuntAct;
import com.example.toddfang.todd.act.SceneAct;
import com.google.gson.JsonObject;
import com.rezero.authcore.cinema.Cinema;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Todd's cutscenes: the Cinema callables the scenes use, and the entry points
 * that start a scene with the Todd who caught the player in the "todd" role.
 */
public final class Scenes {

    /**
     * Scene ids passed to Cinema.play; playNonAspetto chooses between NON_ASPETTO and
     * NON_ASPETTO_NEAR by comparing the measured value with NEAR.
     */
    public static final String NON_ASPETTO = "toddfang:non_aspetto";
    /** Played when Todd is within {@link #NEAR} of the player. */
    public static final String NON_ASPETTO_NEAR = "toddfang:non_aspetto_vicino";
    public static final String SONNIFERO = "toddfang:sonnifero";
    public static final String SONNO = "toddfang:sonno";

    private Scenes() {
    }

    /**
     * Sizes the search box around the player in onFall; a hunting Todd outside it does not trigger
     * the fall scene.
     */
    private static final double REACH = 24.0;

    /** Within this distance Todd counts as already near the player. */
    public static final double NEAR = 6.5;

    /**
     * True while Cinema reports a scene for this player; every entry point refuses to start a
     * second scene on top of it.
     */
    public static boolean playing(ServerPlayer sp) {
        return Cinema.isPlaying(sp);
    }

    /** Registers the callables the cinema files name. */
    public static void register() {
        /** Pins or frees the viewer ("on", default true). */
        Cinema.on("toddfang:pin", c -> ChaseRun.pin(c.viewer(), bool(c.data(), "on", true)));
        /** Stands Todd on the ground behind the viewer, unless he is already near. */
        Cinema.on("toddfang:place", c -> {
            // scene() runs before the NEAR test, so a Todd already near is still switched into
            // SCENE mode, just not moved.
            Todd t = todd(c.role("todd"));
            if (t == null) return;
            SceneAct s = scene(t, c.viewer());
            ServerPlayer p = c.viewer();
            double dist = num(c.data(), "dist", 9.0);
            if (t.m_20270_(p) <= NEAR) return;
            double yaw = Math.toRadians(p.m_146908_());
            // The point is offset by the sine and minus the cosine of the yaw: with yaw 0 and the
            // default dist of 9, it is the player's x and his z minus 9. Spots.ground then
            // searches within range 4 of it, and if it finds no ground Todd stays where he is.
            Vec3 behind = new Vec3(
                    p.m_20185_() + Math.sin(yaw) * dist,
                    p.m_20186_(),
                    p.m_20189_() - Math.cos(yaw) * dist);
            BlockPos g = Spots.ground(p.m_9236_(), BlockPos.m_274446_(behind), 4);
            if (g != null) s.place(Vec3.m_82539_(g), p);
        });
        /** Todd walks up to the viewer and stops short of him. */
        Cinema.on("toddfang:approach", c -> {
            Todd t = todd(c.role("todd"));
            // stop defaults to 1.6 and arrive to 0; arrive is cast to int, so 2.9 in the data
            // becomes 2.
            if (t != null) scene(t, c.viewer())
                    .approach(c.viewer(), num(c.data(), "stop", 1.6), (int) num(c.data(), "arrive", 0));
        });
        /** Holds Todd in place for the viewer. */
        Cinema.on("toddfang:hold", c -> {
            Todd t = todd(c.role("todd"));
            if (t != null) scene(t, c.viewer()).hold(c.viewer());
        });
        /** A wink. */
        Cinema.on("toddfang:wink", c -> {
            Todd t = todd(c.role("todd"));
            if (t != null) t.wink();
        });
        /** Turns Todd's glowing eyes on or off ("on", default true). */
        Cinema.on("toddfang:eyes", c -> {
            Todd t = todd(c.role("todd"));
            if (t != null) t.setGlowEyes(bool(c.data(), "on", true));
        });
        /** Plays Todd's execution action. */
        Cinema.on("toddfang:execute", c -> {
            Todd t = todd(c.role("todd"));
            if (t != null) t.playAction(Todd.Action.EXECUTE);
        });
        /** The kill: the pin is released, the viewer dies, and Todd leaves after the scene. */
        Cinema.on("toddfang:kill", c -> {
            Todd t = todd(c.role("todd"));
            ServerPlayer p = c.viewer();
            // The pin is released before anything else, so the viewer is freed even when the Todd
            // role is missing or not alive.
            ChaseRun.pin(p, false);
            if (t != null) {
                scene(t, p).after(Mode.LEAVE);
                // Clear invulnerability frames so the blow lands this tick.
                p.f_19802_ = 0;
                // If the viewer lives through the hit (refused, or lessened as by Resistance), kill
                // outright, as the backstab does (creative and spectator excepted).
                p.m_6469_(t.m_269291_().m_269333_(t), 1000.0F);
                if (p.m_6084_() && !p.m_7500_() && !p.m_5833_()) {
                    p.m_6074_();
                }
            } else {
                // Without a live Todd the viewer takes the same 1000 damage from a source of his
                // own, and no outright kill follows if it is refused.
                p.m_6469_(p.m_269291_().m_269264_(), 1000.0F);
            }
        });
        /** Todd drags the viewer. */
        Cinema.on("toddfang:drag", c -> {
            Todd t = todd(c.role("todd"));
            // dist defaults to 7 and ticks to 80, with ticks cast to int.
            if (t != null) scene(t, c.viewer()).drag(c.viewer(),
                    num(c.data(), "dist", 7.0), (int) num(c.data(), "ticks", 80));
        });
        /**
         * Todd goes to the viewer's side: placed on the ground there, then held
         * so he neither falls nor walks off.
         */
        Cinema.on("toddfang:over", c -> {
            Todd t = todd(c.role("todd"));
            if (t == null) return;
            ServerPlayer p = c.viewer();
            SceneAct s = scene(t, p);
            // Adding 90 to the yaw puts the spot at the viewer's side: with yaw 0 the angle is 90
            // degrees, sin is 1 and cos is 0, so the spot is x + 1.4 at the same z.
            double yaw = Math.toRadians(p.m_146908_() + 90.0F);
            double d = num(c.data(), "dist", 1.4);
            BlockPos g = Spots.ground(p.m_9236_(), BlockPos.m_274561_(
                    p.m_20185_() + Math.sin(yaw) * d, p.m_20186_(), p.m_20189_() - Math.cos(yaw) * d), 2);
            // hold runs even when no ground is found within range 2, so Todd is held wherever he
            // already stands.
            if (g != null) s.place(Vec3.m_82539_(g), p);
            s.hold(p);
        });
        /**
         * Frees the viewer and returns Todd to his routine, but only if he is
         * still in the scene.
         */
        Cinema.on("toddfang:release", c -> {
            Todd t = todd(c.role("todd"));
            ChaseRun.pin(c.viewer(), false);
            // The mode check keeps a Todd who has already moved on to another mode from being
            // pulled back to ROUTINE; the pin is freed either way.
            if (t != null && t.mode() == Mode.SCENE) {
                t.director.go(Mode.ROUTINE, "the scene releases him");
            }
        });
    }

    /** The scene's Todd if he is alive, else null. */
    @Nullable
    private static Todd todd(@Nullable Entity e) {
        // Anything that is not a Todd, including null, yields null, and so does a Todd failing
        // m_6084_; the callables then skip Todd's part.
        return e instanceof Todd t && t.m_6084_() ? t : null;
    }

    /** The current SceneAct, or a fresh one installed as the new scene, so that
     *  all callables land on the same act and share its state. */
    private static SceneAct scene(Todd t, ServerPlayer viewer) {
        // The act is reused only when Todd is in SCENE mode and the director's act is a SceneAct.
        // Otherwise a new one is installed for this viewer, so any callable may switch Todd's mode
        // as a side effect.
        if (t.mode() == Mode.SCENE && t.director.act() instanceof SceneAct s) return s;
        SceneAct s = new SceneAct(t);
        s.viewer(viewer);
        t.director.go(Mode.SCENE, s, "in a scene");
        return s;
    }

    /** On a player's fall: plays the scene for a Todd nearby who is hunting him. */
    public static boolean onFall(ServerPlayer sp) {
        // Creative and spectator players and players already watching a scene get no fall scene.
        if (sp.m_7500_() || sp.m_5833_() || playing(sp)) return false;
        for (Todd t : sp.m_9236_().m_6443_(Todd.class,
                sp.m_20191_().m_82400_(REACH),
                t -> t.mode() == Mode.HUNT && t.combat.target() == sp && !t.isWerewolf())) {
            // The loop returns on its first match, so only one hunting Todd is tried; if his scene
            // fails to start, no other Todd is attempted.
            return playNonAspetto(t, sp);
        }
        return false;
    }

    public static boolean playNonAspetto(Todd t, ServerPlayer sp) {
        if (sp.m_7500_() || sp.m_5833_() || t.isWerewolf() || playing(sp)) return false;
        double d = t.m_20270_(sp);
        // The id is chosen from the value measured before any move: at 1.5 the NEAR variant plays,
        // even though Todd is then placed about 2.6 away.
        String id = d <= NEAR ? NON_ASPETTO_NEAR : NON_ASPETTO;
        if (d < 2.2) {
            // Too close: move Todd a few blocks back from the player, onto the ground.
            Vec3 back = t.m_20182_().m_82546_(sp.m_20182_()).m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(2.6);
            BlockPos g = Spots.ground(sp.m_9236_(), BlockPos.m_274446_(sp.m_20182_().m_82549_(back)), 2);
            if (g != null) t.m_6021_(g.m_123341_() + 0.5, g.m_123342_(), g.m_123343_() + 0.5);
        }
        return start(t, sp, id, d);
    }

    /** Plays the sonnifero scene with the player pinned. */
    public static boolean playSleep(Todd t, ServerPlayer sp) {
        if (sp.m_7500_() || sp.m_5833_() || t.isWerewolf() || playing(sp)) return false;
        // The player is pinned before start so the scene opens with him held; a failed start
        // unpins him again.
        ChaseRun.pin(sp, true);
        if (start(t, sp, SONNIFERO, t.m_20270_(sp))) return true;
        ChaseRun.pin(sp, false);
        return false;
    }

    /** Plays the sonno scene with the player out of bed and pinned. */
    public static boolean playSonno(Todd t, ServerPlayer sp) {
        if (sp.m_7500_() || sp.m_5833_() || t.isWerewolf() || playing(sp)) return false;
        // m_6145_(true, true) is called before the pin and is not reversed if the start fails.
        sp.m_6145_(true, true);
        ChaseRun.pin(sp, true);
        if (start(t, sp, SONNO, t.m_20270_(sp))) return true;
        ChaseRun.pin(sp, false);
        return false;
    }

    private static boolean start(Todd t, ServerPlayer sp, String id, double dist) {
        // Recorded only for the log line below.
        Mode before = t.mode();
        // A fresh act always replaces whatever Todd was doing, including a running scene.
        // Switching to SCENE before Cinema.play lets the callables the scene fires find this act
        // through scene() instead of installing another.
        SceneAct s = new SceneAct(t);
        s.viewer(sp);
        t.director.go(Mode.SCENE, s, "cutscene " + id);
        try {
            Cinema.play(sp, id, Map.of("todd", t));
            ToddFangMod.LOGGER.info("[Todd] cutscene {} (Todd a {} blocchi, prima {})",
                    id, String.format("%.1f", dist), before);
            return true;
        } catch (IllegalArgumentException bad) {
            ToddFangMod.LOGGER.error("[Todd] la cutscene {} non parte: {}", id, bad.getMessage());
            t.director.go(Mode.HUNT, new HuntAct(t, sp, "scene-failed"), "cutscene broke: back to hunting");
            return false;
        }
    }

    /**
     * A missing key gives the default; a value that is present but of the wrong kind throws from
     * Gson rather than falling back, and the same holds for bool.
     */
    private static double num(JsonObject d, String k, double def) {
        return d.has(k) ? d.get(k).getAsDouble() : def;
    }

    private static boolean bool(JsonObject d, String k, boolean def) {
        return d.has(k) ? d.get(k).getAsBoolean() : def;
    }
}
