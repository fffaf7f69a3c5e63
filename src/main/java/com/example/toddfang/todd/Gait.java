/*
 * Drives Todd's walking each tick as a movement control: when a move target is pending it turns
 * him by a limited angle, eases his speed toward a target and decides on sprinting, crouching and
 * jumps. With no target it coasts to a stop, and in deep water swim replaces walking. The
 * package-visible flags crouch, crouchUntil, allowSprintJump, calm and ease are set from outside and
 * read here every tick. speed carries between ticks so acceleration and braking are gradual.
 */
package com.example.toddfang.todd;

import com.example.toddfang.chase.PlayerMotion;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Il modo di andare a piedi di Todd.
 *
 * Gira verso la meta con una svolta limitata, accelera e frena per gradi, sale i gradini con un
 * salto e, se gli e' permesso, salta anche correndo in piano. In acqua profonda nuota.
 */
public class Gait extends MoveControl {

    private final Todd todd;
    private float speed;
    /**
     * Ticks since the last jump; starting at 100 lets the first sprint jump pass the more-than-14
     * check at once.
     */
    private int sinceJump = 100;

    /** Se andare acquattato. */
    boolean crouch;
    /** Fino a quale tick restare acquattato comunque. */
    int crouchUntil;
    /** Se puo' saltare mentre corre in piano. */
    boolean allowSprintJump;
    /** Gira e accelera piu' piano. */
    boolean calm;
    /** Moltiplicatore della spinta. */
    float ease = 1f;

    public Gait(Todd todd) {
        super(todd);
        this.todd = todd;
    }

    @Override
    public void m_8126_() {
        sinceJump++;
        boolean wolf = todd.isWerewolf();

        // The operation drops back to WAIT each tick, so the target must be set again every tick
        // or Todd starts coasting on the next one.
        if (this.f_24981_ == Operation.MOVE_TO) {
            this.f_24981_ = Operation.WAIT;
            double dx = this.f_24975_ - this.f_24974_.m_20185_();
            double dz = this.f_24977_ - this.f_24974_.m_20189_();
            double dy = this.f_24976_ - this.f_24974_.m_20186_();
            double h2 = dx * dx + dz * dz;
            // Almost exactly at the target (distance squared under 2.5E-7): coast instead of
            // turning toward a meaningless angle. This also keeps the distances used by swim above
            // zero.
            if (h2 + dy * dy < 2.5E-7) { coast(); return; }

            // Heading in degrees with zero along +z, e.g. dx 0, dz 1 gives 90 - 90 = 0.
            float want = (float) (Mth.m_14136_(dz, dx) * (180D / Math.PI)) - 90f;
            if (this.f_24974_.m_20069_() && this.f_24974_.m_204036_(FluidTags.f_13131_) > 0.6D) {
                swim(dx, dy, dz, want);
                return;
            }
            // Turn cap per tick: 90 degrees as a wolf, 24 when running, 16 when calm, 40
            // otherwise.
            float maxTurn = wolf ? 90f : (this.f_24978_ >= Legs.Pace.RUN.mult ? 24f : calm ? 16f : 40f);
            this.f_24974_.m_146922_(this.m_24991_(this.f_24974_.m_146908_(), want, maxTurn));
            this.f_24974_.f_20883_ = this.f_24974_.m_146908_();

            // Remaining angle between the wanted heading and the new yaw after turning; a large
            // remaining angle slows Todd so he doesn't overshoot the corner.
            float err = Math.abs(PlayerMotion.wrap(want - this.f_24974_.m_146908_()));
            float target = (float) (this.f_24978_ * this.f_24974_.m_21133_(Attributes.f_22279_));
            if (err > 70f) target *= 0.45f; else if (err > 35f) target *= 0.8f;
            target *= ease;
            // Acquattato non supera il passo furtivo.
            if (this.crouch) target = Math.min(target, (float) (Legs.Pace.SNEAK.mult * this.f_24974_.m_21172_(Attributes.f_22279_)));
            // Speed moves toward the target by at most +0.12 (0.05 when calm) or -0.2 per tick,
            // e.g. from 0 to a target of 0.3 takes the steps 0.12, 0.24 and 0.3.
            this.speed += Mth.m_14036_(target - this.speed, -0.2f, calm ? 0.05f : 0.12f);
            this.f_24974_.m_7910_(this.speed);
            // Niente corsa da acquattato, in curva stretta o in acqua.
            boolean sprint = !this.crouch && this.f_24978_ >= Legs.Pace.RUN.mult && err < 35f && !this.f_24974_.m_20069_();
            this.f_24974_.m_6858_(sprint);
            // Leaving the swimming pose when out of deep water.
            if (this.f_24974_.m_6069_()) this.f_24974_.m_20282_(false);
            // Crouching is held while crouch is set or until the tick count reaches crouchUntil.
            this.f_24974_.m_20260_(this.crouch || this.todd.f_19797_ < this.crouchUntil);

            // Step jumps take priority. A running jump on flat ground needs all of the following:
            // permission, a sprint, human form, solid footing, more than 14 ticks since the last
            // jump, under 8 degrees off the heading, more than 3 blocks to go (h2 > 9) and a clear
            // run.
            if (stepJump(dx, dz, dy, h2)) {
                jump();
            } else if (allowSprintJump && sprint && !wolf && this.f_24974_.m_20096_()
                    && sinceJump > 14 && err < 8f && h2 > 9D && clearAhead(dx, dz)) {
                jump();
            }
        } else if (this.f_24981_ == Operation.JUMPING) {
            // In volo tiene la velocita' finche' non tocca terra.
            this.f_24974_.m_7910_(this.speed);
            if (this.f_24974_.m_20096_()) this.f_24981_ = Operation.WAIT;
        } else {
            coast();
        }
    }

    /**
     * In acqua Todd non cammina, nuota: si gira verso la meta e riceve una spinta diretta verso di
     * essa, piu' forte se corre, con un poco di spinta in piu' quando deve salire.
     */
    private void swim(double dx, double dy, double dz, float want) {
        this.f_24974_.m_146922_(this.m_24991_(this.f_24974_.m_146908_(), want, 30f));
        this.f_24974_.f_20883_ = this.f_24974_.m_146908_();
        boolean fast = this.f_24978_ >= Legs.Pace.RUN.mult && !this.crouch;
        this.f_24974_.m_6858_(fast);
        this.f_24974_.m_20282_(fast);
        this.f_24974_.m_20260_(false);
        // Walking speed is zeroed so it doesn't carry over once he leaves the water; swimming
        // works only by adding to the velocity directly.
        this.speed = 0;
        this.f_24974_.m_7910_(0f);
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Push per tick is 0.029 when fast or 0.012, times ease. For example dy 1, dist 2 and
        // accel 0.012 give an upward push of 0.006 + 0.004 = 0.010.
        double accel = (fast ? 0.029D : 0.012D) * this.ease;
        double up = (dy / dist) * accel + (dy > 0 ? 0.004D : 0D);
        // Con poca aria risale comunque.
        if (this.f_24974_.m_20146_() < 80) up = Math.max(up, 0.03D);
        this.f_24974_.m_20256_(this.f_24974_.m_20184_().m_82520_((dx / dist) * accel, up, (dz / dist) * accel));
    }

    /** Fa saltare Todd e passa allo stato di salto. */
    private void jump() {
        this.f_24974_.m_21569_().m_24901_();
        this.f_24981_ = Operation.JUMPING;
        this.sinceJump = 0;
    }

    private void coast() {
        // Turns off the swimming pose and sprinting, and lets speed decay by 0.4 each tick until
        // it falls below 0.01 and snaps to zero.
        if (this.f_24974_.m_6069_()) this.f_24974_.m_20282_(false);
        this.speed *= 0.4f;
        if (this.speed < 0.01f) this.speed = 0;
        this.f_24974_.m_7910_(this.speed);
        this.f_24974_.m_6858_(false);
        this.f_24974_.m_20260_(this.crouch || this.todd.f_19797_ < this.crouchUntil);
    }

    /**
     * Salta se la meta e' piu' alta del passo ed e' vicina, oppure se i piedi sono dentro la sagoma
     * di un blocco che non appartiene ai due tag esclusi.
     */
    private boolean stepJump(double dx, double dz, double dy, double h2) {
        BlockPos bp = this.f_24974_.m_20183_();
        BlockState bs = this.f_24974_.m_9236_().m_8055_(bp);
        VoxelShape shape = bs.m_60812_(this.f_24974_.m_9236_(), bp);

        // The first case is a target higher than the step height within max(1, width)
        // horizontally. The second is feet below the top of the current block's collision shape.
        return (dy > this.f_24974_.getStepHeight() && h2 < Math.max(1.0F, this.f_24974_.m_20205_()))
            || (!shape.m_83281_() && this.f_24974_.m_20186_() < shape.m_83297_(Direction.Axis.Y) + bp.m_123342_()
                && !bs.m_204336_(BlockTags.f_13103_) && !bs.m_204336_(BlockTags.f_13039_));
    }

    /**
     * Guarda i tre blocchi davanti nella direzione di corsa: all'altezza dei piedi, della testa e
     * sopra devono essere liberi, e sotto ci deve essere un pavimento.
     */
    private boolean clearAhead(double dx, double dz) {
        // This is only called after h2 > 9, so len is above 3 and the division is defined.
        double len = Math.sqrt(dx * dx + dz * dz);
        for (int i = 1; i <= 3; i++) {
            BlockPos feet = BlockPos.m_274561_(this.f_24974_.m_20185_() + (dx / len) * i, this.f_24974_.m_20186_() + 0.1D, this.f_24974_.m_20189_() + (dz / len) * i);
            if (!this.f_24974_.m_9236_().m_8055_(feet).m_60812_(this.f_24974_.m_9236_(), feet).m_83281_()) return false;
            if (!this.f_24974_.m_9236_().m_8055_(feet.m_7494_()).m_60812_(this.f_24974_.m_9236_(), feet.m_7494_()).m_83281_()) return false;
            if (!this.f_24974_.m_9236_().m_8055_(feet.m_6630_(2)).m_60812_(this.f_24974_.m_9236_(), feet.m_6630_(2)).m_83281_()) return false;
            // The block below each checked position must have a collision shape, so the jump never
            // heads toward a drop.
            if (this.f_24974_.m_9236_().m_8055_(feet.m_7495_()).m_60812_(this.f_24974_.m_9236_(), feet.m_7495_()).m_83281_()) return false;
        }
        return true;
    }

    public float currentSpeed() { return speed; }
}
