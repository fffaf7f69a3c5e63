/*
 * Runs a visit to p's home in one of three Kinds. start() chooses a door: the one Legs reports in
 * the way, or else the lower door half nearest Todd within 12 blocks horizontally and 3 vertically
 * of the home. It then labels the door's two neighbours outside and inside. step() caps the visit
 * at 20*180 steps of age and sends WAIT_INSIDE to waitInside() and the other kinds to knock().
 * Those either hand over to TalkAct, HuntAct, SleepAct or ApproachAct through the director, or end
 * with LEAVE. Without a door, KNOCK_AND_TALK becomes an ApproachAct and the others end in ROUTINE.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

/**
 * Visita a tu casa: llamar y hablar, solo llamar, o entrar y esperarte dentro.
 */
public final class VisitAct extends Act {
    public enum Kind { KNOCK_AND_TALK, KNOCK_ONLY, WAIT_INSIDE }

    private final ServerPlayer p;
    private final Kind kind;
    @Nullable private BlockPos door; // la puerta que usará
    /**
     * Both stay null when no door is found, so step() checks door and outside before using them.
     */
    @Nullable private BlockPos outside, inside;
    /**
     * Counts knock rounds. At most 4 are made.
     */
    private int knocks;
    /**
     * Starts at -1000 so the first age - knockedAt > 70 test passes immediately and the first
     * round is not delayed.
     */
    private int knockedAt = -1000;
    /**
     * Counts steps spent inside after arrival. 0 means Todd has not arrived yet.
     */
    private int waited;

    public VisitAct(Todd todd, ServerPlayer p, Kind kind) {
        super(todd);
        this.p = p; this.kind = kind;
    }

    @Override public void start() {
        todd.setArmed(false);
        Bond b = Bond.of(p);
        // Without a saved home, the player's current position stands in.
        BlockPos home = b.home != null ? b.home : p.m_20183_();
        // la puerta del camino, o la más cercana a él alrededor de tu casa
        door = todd.legs.doorInTheWay != null ? todd.legs.doorInTheWay : findDoor(home);
        if (door == null) return; // sin puerta: lo resuelve step()
        BlockState st = todd.m_9236_().m_8055_(door);
        // A door state without the facing property falls back to NORTH.
        Direction facing = st.m_61138_(DoorBlock.f_52726_) ?
                st.m_61143_(DoorBlock.f_52726_) : Direction.NORTH;
        // a and c are the two blocks on either side of the door along its facing.
        BlockPos a = door.m_121945_(facing), c = door.m_121945_(facing.m_122424_());
        // fuera: a cielo abierto, o el lado más lejano de tu casa
        boolean aOut = todd.m_9236_().m_45527_(a.m_7494_()) || a.m_123331_(home) > c.m_123331_(home);
        outside = aOut ? a : c;
        inside = aOut ? c : a;
    }

    @Nullable private BlockPos findDoor(BlockPos home) {
        BlockPos best = null; double bd = Double.MAX_VALUE;
        // The scan covers 25 x 7 x 25 = 4375 positions and ranks doors by nearness to Todd, not to
        // home.
        for (BlockPos q : BlockPos.m_121940_(home.m_7918_(-12, -3, -12), home.m_7918_(12, 3, 12))) {
            BlockState st = todd.m_9236_().m_8055_(q);
            // Keeping only the LOWER half means each door is counted once instead of twice.
            if (st.m_204336_(BlockTags.f_13095_) && st.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER) {
                double d = q.m_123331_(todd.m_20183_());
                if (d < bd) { bd = d; best = q.m_7949_(); }
            }
        }
        return best;
    }

    @Override protected Mode step() {
        if (!p.m_6084_()) return done(Mode.ROUTINE, "gone");
        if (door == null || outside == null) {
            // sin puerta: si venía a hablar, se acerca sin más
            if (kind == Kind.KNOCK_AND_TALK) {
                todd.director.go(Mode.APPROACH, new ApproachAct(todd, p), "no door: he just comes");
                return null;
            }
            return done(Mode.ROUTINE, "can't find the door");
        }
        if (age > 20 * 180) return done(Mode.LEAVE, "visit over");
        return kind == Kind.WAIT_INSIDE ? waitInside() : knock();
    }

    // ===== llamar a la puerta =====

    private Mode knock() {
        // Rechecked every step, so a door broken or replaced since start() reads as closed.
        boolean open = todd.m_9236_().m_8055_(door).m_60734_() instanceof DoorBlock &&
                todd.m_9236_().m_8055_(door).m_61143_(DoorBlock.f_52727_);
        // Until Todd is within 2.5 of outside's centre by m_82557_, he walks there. An already
        // open door with p under 8 away skips straight to talking for KNOCK_AND_TALK.
        if (todd.m_20182_().m_82557_(Vec3.m_82539_(outside)) > 2.5) {
            // si ya abriste y estás cerca, pasa directamente a hablar
            if (open && kind == Kind.KNOCK_AND_TALK && todd.m_20270_(p) < 8) return talk();
            todd.legs.goTo(outside, Legs.Pace.WALK, 1.0);
            return null;
        }
        todd.legs.stop();
        todd.legs.look(Vec3.m_82512_(door));
        if (open) {
            if (kind == Kind.KNOCK_ONLY) return done(Mode.LEAVE, "you opened: nobody there");
            if (todd.m_20270_(p) < 8) return talk();
        }
        // ¿ya llamó y no contestaste? "knock.gone" y se va
        if (kind == Kind.KNOCK_ONLY && knocks >= 2 && age - knockedAt > 30) {
            Talk.bark(todd, p, "knock.gone");
            return done(Mode.LEAVE, "knocked, leaving");
        }
        // llama a la puerta
        if (knocks < 4 && age - knockedAt > 70) {
            knocks++;
            knockedAt = age;
            todd.playAction(Todd.Action.KNOCK);
            for (int i = 0; i < 3; i++) {
                todd.delayed(6 + i * 5, () -> todd.m_9236_().m_5594_(null, door,
                        SoundEvents.f_12634_, SoundSource.BLOCKS, 1.2f, .85f));
            }
        }
        // Only KNOCK_AND_TALK reaches this. After its fourth round it gives up more than 100 steps
        // later.
        if (knocks >= 4 && age - knockedAt > 100) return done(Mode.LEAVE, "nobody opened");
        return null;
    }

    private Mode talk() {
        Bond b = Bond.of(p);
        // The flag is saved before the handover, so only the first visit that gets through uses
        // node door.found and later ones use door.
        boolean first = !b.flag("visited");
        b.setFlag("visited", true);
        b.save(p);
        todd.director.go(Mode.TALK, new TalkAct(todd, p, first ? "door.found" : "door"),
                first ? "you opened: the first visit" : "you opened");
        return null;
    }

    // ===== esperarte dentro =====

    private Mode waitInside() {
        double d = todd.m_20270_(p);
        if (inside == null) return done(Mode.LEAVE, "no inside found");
        // llegar adentro
        if (waited == 0 && todd.m_20182_().m_82557_(Vec3.m_82539_(inside)) > 4) {
            // si estás cerca, se queda quieto; si no te vas en un rato, se marcha
            if (d < 12) { todd.legs.stop(); return age > 20 * 60 ? done(Mode.LEAVE, "you never left") : null; }
            todd.legs.goTo(hideSpot(), Legs.Pace.WALK, 0.8);
            return null;
        }
        // al llegar, cierra la puerta tras de sí
        if (waited++ == 0) {
            BlockState st = todd.m_9236_().m_8055_(door);
            if (st.m_60734_() instanceof DoorBlock db && st.m_61143_(DoorBlock.f_52727_))
                db.m_153165_(todd, todd.m_9236_(), st, door, false);
        }
        todd.legs.stop();
        todd.legs.crouch(true);
        todd.legs.look(Vec3.m_82512_(door));
        // te acuestas: emboscada mientras duermes
        if (p.m_5803_()) {
            todd.director.go(Mode.AMBUSH, new SleepAct(todd, p), "he was inside: you went to sleep");
            return null;
        }
        // le ves dentro: sale a cazarte
        if (todd.senses.seenByMark && d < 12) {
            Talk.bark(todd, p, "home.ambush.seen");
            todd.director.go(Mode.HUNT, new HuntAct(todd, p, "home"), "you saw him inside");
            return null;
        }
        // si pasas cerca dándole la espalda, ataca por detrás
        if (d < 3.2 && Spots.behind(p, todd.m_20182_(), 70)) {
            todd.setArmed(true);
            todd.combat.executeFromBehind(p);
            Talk.bark(todd, p, "kill");
            return done(Mode.LEAVE, "home ambush succeeded");
        }
        if (d < 3.2) {
            todd.director.go(Mode.HUNT, new HuntAct(todd, p, "home"), "you came in and saw him");
            return null;
        }
        // 20*180 = 3600 steps counted from arrival. The age cap in step() counts from the start of
        // the visit.
        return waited > 20 * 180 ? done(Mode.LEAVE, "tired of waiting inside") : null;
    }

    /** Una casilla a un lado de la entrada, bajo techo; si no hay, la propia entrada. */
    private BlockPos hideSpot() {
        ServerLevel level = (ServerLevel) todd.m_9236_();
        // in is built with m_122372_ from the x and z offsets of inside from door, so it points
        // from the door inward.
        Direction in = Direction.m_122372_(inside.m_123341_() - door.m_123341_(), 0, inside.m_123343_() - door.m_123343_());
        // a un lado de la entrada
        for (Direction side : new Direction[]{in.m_122427_(), in.m_122428_()}) {
            BlockPos c = inside.m_121945_(side);
            if (Spots.standable(level, c) && !level.m_45527_(c.m_7494_())) return c;
        }
        return inside;
    }

    /**
     * Shows the door position, or a marker when start() found no door.
     */
    @Override public String describe() {
        return kind + (door == null ? " (door?)" : " door " + door.m_123344_());
    }
}
