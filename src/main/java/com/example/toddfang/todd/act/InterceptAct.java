/*
 * Sends Todd to a block on the player's path, waits there, greets the player and walks out to meet
 * them. Each step runs one of two phases. In the first, `waiting` is false and Todd travels to the
 * spot. In the second, he is posted: he stands, watches, and sets `greeted` once after the first
 * greeting. Control passes to the director as an ApproachAct when patience runs out or the spot
 * can't be reached. It passes as a TalkAct when the player comes within 4 blocks. Otherwise the
 * act ends with ROUTINE or LEAVE.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Foresight;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Loop;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Ti aspetta in un punto della tua strada. A portata: saluta e va da te. */
public final class InterceptAct extends Act {
    private static final int PATIENCE = 2400; // 2 min di gioco, poi rinuncia e ti raggiunge
    private final ServerPlayer p;
    private final BlockPos spot;
    private boolean waiting;
    private boolean greeted;

    public InterceptAct(Todd todd, ServerPlayer p, BlockPos spot) {
        super(todd);
        this.p = p;
        this.spot = spot;
    }

    @Override
    public void start() {
        // sarà appostato: niente arma in mano che si veda
        todd.setArmed(false);
        todd.legs.goTo(spot, Legs.Pace.RUN, 1.5); // else legs.arrived() (no goal yet) posts him where he stands
    }

    @Override
    protected Mode step() {
        // This check runs first, so every later distance is measured to a player in the same
        // m_9236_ as Todd.
        if (!p.m_6084_() || p.m_9236_() != todd.m_9236_()) {
            return done(Mode.ROUTINE, "gone");
        }
        double dist = todd.m_20270_(p);
        // The patience test comes before both phases, so even a posted, already greeting Todd
        // switches to ApproachAct once age passes 2400; returning null leaves the mode change to
        // director.go.
        if (age > PATIENCE) {
            todd.director.go(Mode.APPROACH, new ApproachAct(todd, p),
                    "you didn't come this way: comes to you");
            return null;
        }
        if (!waiting) {
            // ancora sulla via di appostamento
            double toSpot = Math.sqrt(todd.m_20183_().m_123331_(spot));
            // toSpot is the square root of the squared block distance; being within 3 blocks or
            // legs reporting arrival both count as posted, and the early return makes the posted
            // logic start next tick.
            if (toSpot < 3 || todd.legs.arrived()) {
                waiting = true;
                todd.legs.stop();
                return null;
            } else if (dist < 14 && todd.m_142582_(p)) {
                // ti ha visto prima di essere piazzato: esce subito
                waiting = true;
            } else {
                // Pace follows the remaining distance: 45 blocks away runs, 12 jogs.
                todd.legs.goTo(spot, toSpot > 30 ? Legs.Pace.RUN : Legs.Pace.JOG, 1.5);
                // && binds tighter than ||: Todd gives up if legs report unreachable, or after
                // 1200 ticks while still more than 20 blocks from the spot.
                if (todd.legs.unreachable() || age > 1200 && toSpot > 20) {
                    // spot irraggiungibile o attesa troppo lunga ancora lontano
                    todd.director.go(Mode.APPROACH, new ApproachAct(todd, p),
                            "spot unreachable: comes to you");
                }
                return null;
            }
        }
        // appostato: guarda e aspetta
        if (!greeted) todd.legs.stop(); // once greeted, the follow below walks him to you
        // Within 40 blocks he looks at p.m_146892_(); farther away, at m_20182_ raised by 1.6
        // blocks.
        Vec3 t = dist < 40 ? p.m_146892_() : p.m_20182_().m_82520_(0, 1.6, 0);
        todd.legs.look(t);

        // greeted latches, so the greeting is said at most once per act.
        if (!greeted && dist < 22 && todd.m_142582_(p)) {
            greeted = true;
            // saluta con una battuta di Foresight, o col saluto generico
            String knows = Foresight.knowsLine(todd, p,
                    Loop.friendly((ServerLevel) todd.m_9236_(),
                            Loop.key("intercept")));
            // A non-null Foresight line takes priority over the generic "intercept.greet" bark.
            if (knows != null) Talk.say(todd, p, knows);
            else Talk.bark(todd, p, "intercept.greet");
        }
        // ti ha raggiunto nel punto dove lui aspettava: si parla
        if (greeted && dist <= 4 && todd.m_142582_(p)) {
            // The greeting check above runs first in the same tick, so a player who is already
            // within 4 blocks and visible is greeted and then handed to TalkAct.
            todd.director.go(Mode.TALK, new TalkAct(todd, p, null),
                    "you arrived where he was waiting");
            return null;
        }
        // The follow order is reissued only every 40 ticks, at WALK pace, stopping 3 blocks short.
        if (greeted && dist < 22 && age % 40 == 0) {
            todd.legs.follow(p, Legs.Pace.WALK, 3.0); // esce e ti viene incontro
        }
        // Before the greeting, distance alone never ends the act; after it, going past 40 blocks
        // ends with LEAVE.
        if (greeted && dist > 40) {
            return done(Mode.LEAVE, "you changed road after seeing him");
        }
        return null;
    }

    @Override
    public String describe() {
        return (waiting ? "waiting for you at " : "going to wait for you at ")
                + spot.m_123344_() + " (you're at " + Math.round(todd.m_20270_(p)) + ")";
    }

    /**
     * Takes the first result of Spots.hidingSpots around spot, and falls back to spot itself when
     * the list is empty.
     */
    static BlockPos hideNear(ServerLevel level, ServerPlayer p, BlockPos spot) {
        List<BlockPos> spots = Spots.hidingSpots(level, spot, 8, 3);
        return spots.isEmpty() ? spot : spots.get(0);
    }

    static Vec3 center(BlockPos b) {
        return Vec3.m_82539_(b);
    }
}
