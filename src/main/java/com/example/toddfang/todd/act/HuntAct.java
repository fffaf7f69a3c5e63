/*
 * Chases a player until one side dies, leaves or is gone too long. Each step checks exits and
 * hand-offs first: player gone, creative or spectator, an avoided Authority, fatal wounds, a lost
 * sight line, being unreachable. It then runs pursue, melee, knife throws and taunts. pursue aims
 * at a predicted position and uses flatBetween to choose between direct steering and pathfinding.
 * start arms Todd and locks sight; stop undoes the sprint jumping and the target.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.scene.Scenes;
import com.example.toddfang.talk.Conversation;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Authority;
import com.example.toddfang.todd.Foresight;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Senses;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Caccia il giocatore.
 */
public final class HuntAct extends Act {

    private final ServerPlayer player;
    private final String reason;

    /**
     * The first taunt comes after 200 steps that reach the end of step.
     */
    private int nextTaunt = 200;
    /**
     * Rises by 1 on each blocked step within 24 and falls by 2 otherwise, so short clear moments
     * do not reset it fully.
     */
    private int unreachable;
    /**
     * Starts at 0, so the first decrement gives -1 and the scene can happen on the first close
     * contact.
     */
    private int sceneCooldown;
    private int leapReadyAt;
    // Tick passati ad aspettare un giocatore in creativa o spettatore.
    private int paused;

    public HuntAct(Todd todd, ServerPlayer player, String reason) {
        super(todd);
        this.player = player;
        this.reason = reason;
    }

    @Override
    public void start() {
        todd.setArmed(true);
        todd.setMark(player);
        todd.combat.setTarget(player);
        todd.senses.sight.lock();
        Conversation.abort(player);
        // La battuta d'apertura dipende dal motivo della caccia.
        String key = switch (reason) {
            case "self" -> "hunt.self";
            case "wolf" -> "hunt.wolf";
            default -> todd.isBandaged() ? "bandaged.return" : "hunt.open";
        };
        Talk.bark(todd, player, key);
    }

    @Override
    protected Mode step() {
        // The reason string distinguishes a dead player from one who is in another level.
        if (!player.m_6084_() || player.m_9236_() != todd.m_9236_())
            return done(Mode.LEAVE, player.m_6084_() ? "you went elsewhere" : "you died");

        // Creativa o spettatore: aspetta fermo, e prima o poi rinuncia.
        if (player.m_7500_() || player.m_5833_()) {
            // Waits up to 1200 consecutive steps; paused resets as soon as the player leaves those
            // modes.
            if (++paused > 20 * 60) return done(Mode.LEAVE, "you stayed untouchable");
            todd.legs.stop();
            todd.legs.look(player);
            return null;
        }
        paused = 0;

        // The Authority check comes before any fighting, so Todd flees even at full health.
        if (Authority.avoids(todd, player)) {
            todd.director.go(Mode.FLEE, new FleeAct(todd, player), "an Authority: not fighting that");
            return null;
        }

        // Ferito gravemente, e il giocatore ha già usato il suo salvataggio: scappa.
        if (!todd.isWerewolf() && todd.m_21223_() < todd.m_21233_() * 0.25f
                && Bond.of(player).saveUsed) {
            todd.director.go(Mode.FLEE, new FleeAct(todd, player), "mortally wounded with no save");
            return null;
        }

        // 6000 ticks, five minutes, caps every hunt.
        if (age > 20 * 300) return done(Mode.LEAVE, "hunt too long");

        Senses s = todd.senses;
        double d = todd.m_20270_(player) ;
        // Within 5, its own line-of-sight test counts as sight even when senses disagree.
        boolean sight = s.toddSees || (d < 5 && todd.m_142582_(player));

        if (!sight) {
            // More than 60 ticks unseen and farther than 6 passes the chase to a SearchAct, with
            // the last sighting and a refuge from Foresight.
            if (s.ticksUnseen > 60 && d > 6) {
                todd.director.go(Mode.SEARCH, new SearchAct(todd, player, s.lastSeenAt,
                        s.lastSeenVel, false, Foresight.refuge(todd, player, s.lastSeenVel)),
                        "ti ha perso di vista");
                return null;
            }
            // Va dove è stato visto l'ultima volta, più avanti lungo la sua direzione.
            todd.legs.goTo(s.lastSeenAt.m_82549_(s.lastSeenVel.m_82490_(20)), Legs.Pace.RUN, 0.5);
            return null;
        }

        // Bloccato da troppo tempo: smette di insistere e aspetta.
        unreachable = todd.legs.unreachable() && d < 24 ? unreachable + 1
                : Math.max(0, unreachable - 2);
        if (unreachable > 120) {
            todd.director.go(Mode.SEARCH, new SearchAct(todd, player, player.m_20182_(), Vec3.f_82478_, true),
                    "can't reach you: waits");
            return null;
        }

        // Il lupo balza verso il punto dove il giocatore sarà.
        if (todd.isWerewolf() && d > 4.5 && d < 10 && todd.m_20096_() && todd.f_19797_ > leapReadyAt) {
            leapReadyAt = todd.f_19797_ + 80;
            todd.triggerWolfAnim("leap");
            // The landing point is fixed now, 8 ahead, not when the delayed push runs.
            Vec3 land = s.predict(player, 8);
            // Lo slancio parte 5 tick dopo l'animazione, solo se è ancora a terra.
            todd.delayed(5, () -> {
                if (!todd.m_6084_() || !todd.m_20096_()) return;
                var to = land.m_82546_(todd.m_20182_()).m_82542_(1, 0, 1);
                double len = to.m_82553_();
                if (len < 0.1) return;
                // Slancio proporzionale alla distanza, con un tetto.
                to = to.m_82490_(Math.min(1.25, len * 0.16) / len);
                todd.m_20334_(to.f_82479_, 0.5, to.f_82481_);
                todd.f_19812_ = true;
            });
        }

        pursue(d);

        // The 0.3 margin lets melee start slightly outside the combat reach.
        if (d <= todd.combat.reach(player) + 0.3) {
            // Scena rara, solo se il giocatore lo vede ed è a terra.
            if (--sceneCooldown < 0 && !todd.isWerewolf() && todd.seenBy(player, 40)
                    && player.m_20096_() && todd.m_217043_().m_188501_() < 0.08f) {
                sceneCooldown = 600;
                if (Scenes.playNonAspetto(todd, player)) return null;
            }
            todd.combat.swingAt(player);
        }

        // A media distanza lancia i coltelli.
        if (!todd.isWerewolf() && d >= 7 && d <= 18 && !todd.combat.knifeHandDown())
            todd.knives.tryThrow(player, d);

        if ( --nextTaunt <= 0) {
            // The next taunt comes 300 plus the random draw later.
            nextTaunt = 300 + todd.m_217043_().m_188503_(300);
            Talk.bark(todd, player, todd.isWerewolf() ? "hunt.wolf" : "hunt.taunt");
        }
        return null;
    }

    /**
     * Insegue il punto predetto, non il posto dove l'ha visto.
     */
    private void pursue(double d) {
        Senses s = todd.senses;
        // Più è lontano, più avanti guarda nella previsione.
        int lead = (int) Mth.m_14008_(d / 7.0, 0, 10);
        Vec3 target = s.predict(player, lead);
        // Sprint a intervalli, non sempre; il lupo non sprinta.
        boolean burst = !todd.isWerewolf() && d > 6 && d < 40 && (age % 140) < 60;
        Legs.Pace pace = d < 3.0 ? Legs.Pace.JOG
                : burst ? Legs.Pace.SPRINT : Legs.Pace.RUN;
        todd.legs.sprintJumps(burst);
        // In linea retta solo se vicino, allo stesso piano e con terreno libero.
        if (d < 18 && Math.abs(player.m_20186_() - todd.m_20186_()) < 1.2
                && flatBetween(todd.m_20182_(), target))
            todd.legs.steer(target, pace);
        else
            todd.legs.goTo(target, pace, 0.5);
        todd.legs.look(player);
    }

    /**
     * Vero se tra i due punti il terreno è piano: niente ostacoli all'altezza dei piedi e della
     * testa, niente buche profonde due blocchi.
     */
    private boolean flatBetween(Vec3 from, Vec3 to) {
        // Walks the horizontal line one block at a time. It fails on a blocked feet or head cell,
        // or when both of the two cells below a sample pass the m_83281_ test.
        Vec3 delta = to.m_82546_(from).m_82542_(1, 0, 1);
        double len = delta.m_82553_();
        // Under one block apart there is nothing to sample, so it counts as flat.
        if (len < 1.0) return true;
        Vec3 step = delta.m_82490_(1 / len);
        for (double f = 1.0; f < len; f += 1.0) {
            BlockPos feet = BlockPos.m_274446_(from.m_82549_(step.m_82490_(f)).m_82520_(0, 0.2, 0));
            Level level = todd.m_9236_();
            if (!level.m_8055_(feet).m_60812_(level, feet).m_83281_()) return false;
            if (!level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()) return false;
            if (level.m_8055_(feet.m_7495_()).m_60812_(level, feet.m_7495_()).m_83281_()
                    && level.m_8055_(feet.m_6625_(2)).m_60812_(level, feet.m_6625_(2)).m_83281_())
                return false;
        }
        return true;
    }

    @Override
    public void stop() {
        // Clears the sprint jumping that pursue may have left on, so later acts do not inherit it.
        todd.legs.sprintJumps(false);
        todd.combat.setTarget(null);
    }

    /**
     * Exposes the hunted player to outside code that holds this act.
     */
    public ServerPlayer target() {
        return player;
    }

    @Override
    public String describe() {
        return "hunting " + player.m_7755_().getString() + " (" + reason + ") at "
                + Math.round(todd.m_20270_(player));
    }
}
