/*
 * Lets scene code drive Todd through its public setters: viewer, after, approach, hold, drag and
 * place. Each step first enforces the time and viewer limits. It then either advances a drag, or
 * walks toward and faces walkTo while timing the approach to arrive at a chosen age. The act ends
 * itself with the `after` mode when the scene stops playing for the viewer, when no viewer is set
 * within 40 ticks, or after 800 ticks. stop() clears the eye glow, halts legs and releases the
 * ChaseRun pin.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.chase.ChaseRun;
import com.example.toddfang.scene.Scenes;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.phys.Vec3;

/**
 * Todd mentre recita una scena: va incontro al player, resta fermo addosso
 * a lui, o lo trascina via.
 */
public final class SceneAct extends Act {
    @Nullable
    private ServerPlayer viewer;          // chi guarda la scena
    @Nullable
    private ServerPlayer walkTo;          // a chi va incontro
    /**
     * This is the distance at which the approach stops. hold() sets it to 99, so any walkTo within
     * 99 blocks is only faced.
     */
    private double stop;
    /**
     * When this is -1, or not later than age, the fixed speed is used.
     */
    private int arriveAt = -1;            // età in cui dovrebbe arrivare
    @Nullable
    private ServerPlayer dragged;
    private Vec3 dragTo;                  // fuori-campo
    private int dragUntil;
    /**
     * Consecutive ticks in which Scenes.playing(viewer) was false.
     */
    private int notPlaying;
    /** Modo in cui torna quando la scena finisce: dipende da chi l'ha chiamato. */
    private Mode after = Mode.ROUTINE;

    public SceneAct(Todd todd) {
        super(todd);
    }

    @Override
    public void start() {
        todd.setArmed(true);
        todd.m_6842_(false);
    }

    @Override
    protected Mode step() {
        if (age > 800) return done(after, "scene too long: released");
        if (viewer != null) {
            notPlaying = Scenes.playing(viewer) ? 0 : notPlaying + 1;
            // Up to 10 ticks of not playing are tolerated before the act ends.
            if (notPlaying > 10) return done(after, "scene over");
        } else if (age > 40) {
            return done(after, "scene without a viewer");
        }

        // A drag takes priority over walking; drag() also clears walkTo.
        if (dragged != null) {
            tickDrag();
            return null;
        }

        // Va dritto verso il player; ogni tick ricalibra la velocità per
        // arrivare all'età arriveAt.
        ServerPlayer p = walkTo;
        if (p == null || !p.m_6084_()) return null;
        todd.legs.look(p);
        double dist = todd.m_20270_(p);
        if (dist <= stop) {
            todd.legs.stop();
            // arrivato: si volta di colpo verso il player
            float face = (float) Math.toDegrees(Math.atan2(
                    -(p.m_20185_() - todd.m_20185_()), p.m_20189_() - todd.m_20189_()));
            todd.m_146922_(face);
            // The m_146908_ value is copied into f_20883_ and f_20885_ so all three agree at once.
            todd.f_20883_ = todd.f_20885_ = todd.m_146908_();
            return null;
        }
        // moltiplicatore di passo: dalla distanza restante per tick ai tick rimasti
        double speed = Legs.Pace.WALK.mult * 0.8;
        if (arriveAt > age) {
            // rate is the remaining blocks per remaining tick, with a floor of 0.01. For 10 blocks
            // left over 100 ticks, rate is 0.1, and sqrt(0.1·0.454/0.98)/0.32 ≈ 0.67, which lies
            // inside the 0.25–1.0 bounds.
            double rate = Math.max(0.01, (dist - stop) / (arriveAt - age)); // blocchi/tick
            speed = Mth.m_14008_(Math.sqrt(rate * 0.454 / 0.98) / 0.32, 0.25, 1.0);
        }
        todd.legs.follow(p, speed, stop);
        return null;
    }

    public void viewer(ServerPlayer p) {
        this.viewer = p;
    }

    /** Modo in cui tornare a fine scena. */
    public void after(Mode mode) {
        this.after = mode;
    }

    public void approach(ServerPlayer p, double stop, int arrives) {
        this.walkTo = p;
        this.stop = stop;
        // arriveAt is stored as an absolute age; a value of 0 or less gives -1, and with it the
        // fixed WALK·0.8 speed.
        this.arriveAt = arrives > 0 ? age + arrives : -1;
    }

    /** Resta fermo rivolto al player, senza avvicinarsi. */
    public void hold(ServerPlayer p) {
        this.walkTo = p;
        // arriveAt is left unchanged, but with stop at 99 the speed code only runs once the player
        // is beyond 99 blocks.
        this.stop = 99.0;
    }

    /** Trascina il player via per behindDist blocchi. ticks: quanto dura al massimo. */
    public void drag(ServerPlayer p, double behindDist, int ticks) {
        // direzione orizzontale dal player verso Todd
        Vec3 away = todd.m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
        // When Todd is almost on the player, the horizontal vector is near zero, so the direction
        // is taken from the player's m_146908_.
        if (away.m_82556_() < 0.001) // addosso al player: usa dove guarda
            away = Vec3.m_82498_(0, p.m_146908_());
        away = away.m_82541_();
        // si mette a 1.5 blocchi dal player, alla propria Y
        todd.m_6021_(p.m_20185_() + away.f_82479_ * 1.5, todd.m_20186_(),
                p.m_20189_() + away.f_82481_ * 1.5);
        // Todd is first moved 1.5 blocks from the player on the away side, keeping his own Y.
        // dragTo lies behindDist further along that direction from this new position, and the drag
        // lasts until age + ticks.
        dragged = p;
        dragTo = todd.m_20182_().m_82549_(away.m_82490_(behindDist));
        dragUntil = age + ticks;
        walkTo = null; // niente avvicinamento durante il trascinamento
        // tickDrag re-arms Todd when the drag ends, matching start().
        todd.setArmed(false);
    }

    private void tickDrag() {
        ServerPlayer p = dragged;
        // A drag ends when dragged fails m_6084_ or the time runs out. Clearing dragged lets
        // step() return to walkTo handling, though walkTo stays null until set again.
        if (p == null || !p.m_6084_() || age > dragUntil) {
            dragged = null;
            todd.legs.stop();
            todd.setArmed(true);
            return;
        }
        todd.legs.goTo(dragTo, Legs.Pace.SNEAK, 0.3);
        // il player sta 1.5 blocchi dietro a Todd, appoggiato al suolo se lo trova
        Vec3 hold = todd.m_20182_().m_82549_(Vec3.m_82498_(0, todd.f_20883_).m_82490_(-1.5));
        // py is never below the hold point's Y, and it rises to the player's Y minus 0.6 when that
        // is higher.
        double py = Math.max(hold.f_82480_, p.m_20186_() - 0.6);
        BlockPos g = Spots.ground(p.m_9236_(),
                BlockPos.m_274561_(hold.f_82479_, py, hold.f_82481_), 2);
        // When Spots.ground finds a block within 2, its Y is used instead. The player is moved
        // only when more than 0.02 blocks (0.0004 squared) from the target. X_ROT and Y_ROT are
        // relative with 0 offsets, so the player's own view rotation is kept.
        if (g != null) py = g.m_123342_();
        // teletrasporta solo se serve davvero, tenendo la rotazione del player
        if (p.m_20182_().m_82531_(hold.f_82479_, py, hold.f_82481_) > 0.0004)
            p.f_8906_.m_9780_(hold.f_82479_, py, hold.f_82481_, 0, 0,
                    EnumSet.of(RelativeMovement.X_ROT, RelativeMovement.Y_ROT));
    }

    // Teletrasporta Todd al punto e lo volta verso il player.
    public void place(Vec3 at, ServerPlayer facing) {
        todd.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        float yaw = (float) Math.toDegrees(Math.atan2(
                -(facing.m_20185_() - at.f_82479_), facing.m_20189_() - at.f_82481_));
        todd.m_146922_(yaw);
        todd.f_20883_ = todd.f_20885_ = Mth.m_14177_(yaw);
    }

    @Override
    public void stop() {
        todd.setGlowEyes(false);
        todd.legs.stop();
        // Without this the viewer would stay pinned by ChaseRun after the scene ends.
        if (viewer != null) ChaseRun.pin(viewer, false);
    }

    @Override
    public String describe() {
        return dragged != null ? "dragging" : walkTo != null
                ? "towards " + walkTo.m_7755_().getString() : "still";
    }
}
