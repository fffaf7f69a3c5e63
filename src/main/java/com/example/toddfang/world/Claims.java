/*
 * Records things the player has claimed, one entry per claim kind, in the player's persistent data
 * under a single root compound. Each entry stores a countdown, the player's position and the
 * distance to home at the moment the claim was made. tick lowers every open countdown by one per
 * call and hands the entry to check. check decides whether Todd's senses, the tracked positions
 * and the Bond home prove the claim true, prove it a lie, or leave it unverifiable. Every outcome
 * removes the entry, and truths and lies are reported to Bond as evidence.
 */
package com.example.toddfang.world;

import com.example.toddfang.ToddConfig;
import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.todd.Todd;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/** Ledger delle promesse del giocatore. */
public final class Claims {

    /**
     * seconds is the starting countdown, counted down once per tick call.
     */
    public enum Claim {
        HEADING_HOME(180), NOT_AT_TENT(40), NOTHING_IN_BAG(300),
        WILL_LEAVE(180), LIVES_NEARBY(3600);

        final int seconds;
        Claim(int seconds) { this.seconds = seconds; }

        public String line() {
            // For example NOT_AT_TENT gives "claim.not_at_tent".
            return "claim." + name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Key in the player's persistent data; entries stored under any other name are not seen.
     */
    private static final String ROOT = "ToddClaims4";

    private Claims() {}

    public static void make(ServerPlayer p, Claim c) {
        // With the option off nothing new is recorded, but tick still judges entries that were
        // already stored.
        if (!ToddConfig.claims.get()) {
            return;
        }
        Bond b = Bond.of(p);
        CompoundTag t = new CompoundTag();
        t.m_128405_("left", c.seconds);
        t.m_128347_("x", p.m_20185_());
        t.m_128347_("z", p.m_20189_());
        // Distance to home when the claim is made, or -1 without a home, which later turns off the
        // HEADING_HOME lie test.
        t.m_128347_("d", b.home == null ? -1 : Math.sqrt(b.home.m_203193_(p.m_20182_())));
        // Repeating a claim overwrites its entry and restarts the countdown.
        root(p).m_128365_(c.name(), t);
        ToddFangMod.LOGGER.info("[Todd] si segna cosa hai detto: {}", c);
        // Aveva detto di essere di passaggio: dire che torna a casa lo contraddice.
        if (c == Claim.HEADING_HOME && b.flag("said_passing")) {
            Bond.observe(p, Theory.Evidence.CONTRADICTED, "claim.contradict");
        }
    }

    public static boolean active(Player p, Claim c) {
        // 10 is the compound tag type, so only a compound entry under that name counts as open.
        return root(p).m_128425_(c.name(), 10);
    }

    /** Consuma un'unita' di tempo per ogni promessa aperta e la verifica. */
    public static void tick(Todd todd, ServerPlayer p) {
        CompoundTag r = root(p);
        // root creates the compound if it is missing, so the early return covers both no data and
        // no open claims.
        if (r.m_128456_()) {
            return;
        }
        // Looping over the enum instead of the stored keys lets check remove entries without
        // changing the collection being looped over.
        for (Claim c : Claim.values()) {
            if (!r.m_128425_(c.name(), 10)) {
                continue;
            }
            CompoundTag t = r.m_128469_(c.name());
            int left = t.m_128451_("left") - 1;
            t.m_128405_("left", left);
            // An entry counts as expired once its countdown reaches 0 or below.
            check(todd, p, c, t, left <= 0);
        }
    }

    private static void check(Todd todd, ServerPlayer p, Claim c, CompoundTag t, boolean expired) {
        Bond b = Bond.of(p);
        switch (c) {
            case HEADING_HOME -> {
                if (b.home == null) {
                    drop(p, c);
                    return;
                }
                // Uses the live position when Todd sees the player and otherwise the tracked
                // position; with neither, the claim waits and is dropped at expiry.
                Vec3 known = todd.senses.toddSees
                        ? p.m_20182_() : Tracks.lastKnown(p, 3);
                if (known == null) {
                    if (expired) {
                        drop(p, c);
                    }
                    return;
                }
                double home = Math.sqrt(b.home.m_203193_(known));
                // Being within 20 of home proves it true at any time, even before expiry.
                if (home < 20) {
                    truth(p, c);
                } else if (expired) {
                    // Lie only with a baseline: d=50 and 90 from home at expiry is over 82, so a
                    // lie; 70 is only dropped.
                    if (t.m_128459_("d") >= 0 && home > t.m_128459_("d") + 32) {
                        lie(p, c);
                    } else {
                        drop(p, c);
                    }
                }
            }
            case NOT_AT_TENT -> {
                // This claim is judged only at expiry; it can become a lie or be dropped but never
                // proven true.
                if (!expired) {
                    return;
                }
                if (todd.camp != null && Tracks.wasNearAtNight(p, todd.camp, 20)) {
                    lie(p, c);
                } else {
                    drop(p, c);
                }
            }
            case NOTHING_IN_BAG -> {
                // Can be caught at any time while open: Todd sees the player within 10 and either
                // hand holds a valuable item.
                if (todd.senses.toddSees && todd.senses.dist < 10
                        && (valuable(p.m_21205_()) || valuable(p.m_21206_()))) {
                    lie(p, c);
                } else if (expired) {
                    drop(p, c);
                }
            }
            case WILL_LEAVE -> {
                // Counts as true at expiry with no test; only contradicted can make it a lie.
                if (expired) {
                    truth(p, c);
                }
            }
            case LIVES_NEARBY -> {
                // Needs a home and the home_seen flag; until both exist it waits, and it is
                // dropped at expiry.
                if (b.home == null || !b.flag("home_seen")) {
                    if (expired) {
                        drop(p, c);
                    }
                    return;
                }
                // Horizontal distance from home to where the claim was made; it is judged on the
                // first tick once the home is known, e.g. offsets 250 and 200 give 320, over 300,
                // so a lie.
                double far = Math.hypot(b.home.m_123341_() - t.m_128459_("x"),
                        b.home.m_123343_() - t.m_128459_("z"));
                if (far > 300) {
                    lie(p, c);
                } else {
                    truth(p, c);
                }
            }
            default -> { }
        }
    }

    /** Se la promessa e' ancora aperta, la conta come bugia. */
    public static void contradicted(ServerPlayer p, Claim c) {
        if (active(p, c)) {
            lie(p, c);
        }
    }

    /**
     * lie, truth and drop all remove the entry first; only lie passes the claim's line key, and
     * drop reports no evidence.
     */
    private static void lie(ServerPlayer p, Claim c) {
        root(p).m_128473_(c.name());
        ToddFangMod.LOGGER.info("[Todd] sa: hai mentito ({})", c);
        Bond.observe(p, Theory.Evidence.CAUGHT_LYING, c.line());
    }

    private static void truth(ServerPlayer p, Claim c) {
        root(p).m_128473_(c.name());
        ToddFangMod.LOGGER.info("[Todd] sa: era vero ({})", c);
        Bond.observe(p, Theory.Evidence.TOLD_TRUTH);
    }

    private static void drop(ServerPlayer p, Claim c) {
        root(p).m_128473_(c.name());
        ToddFangMod.LOGGER.debug("[Todd] non ha potuto verificare: {}", c);
    }

    /** Materiale che vale ricordare che ce l'ha. */
    static boolean valuable(ItemStack s) {
        if (s.m_41619_()) {
            return false;
        }
        // A stack that passes this check counts whatever its item; otherwise only the fixed list
        // below does.
        if (s.m_41793_()) {
            return true;
        }
        return s.m_150930_(Items.f_42415_) || s.m_150930_(Items.f_42616_) || s.m_150930_(Items.f_42417_)
                || s.m_150930_(Items.f_42418_) || s.m_150930_(Items.f_42419_)
                || s.m_150930_(Items.f_42792_) || s.m_150930_(Items.f_42388_) || s.m_150930_(Items.f_42390_)
                || s.m_150930_(Items.f_42393_) || s.m_150930_(Items.f_42395_)
                || s.m_150930_(Items.f_41959_) || s.m_150930_(Items.f_41912_)
                || s.m_150930_(Items.f_42110_) || s.m_150930_(Items.f_42747_);
    }

    public static String describe(Player p) {
        CompoundTag r = root(p);
        if (r.m_128456_()) {
            return "none";
        }
        StringBuilder sb = new StringBuilder();
        for (String k : r.m_128431_()) {
            // Builds output such as "HEADING_HOME 179s NOT_AT_TENT 12s", with keys in the tag's
            // own order.
            sb.append(k).append(' ').append(r.m_128469_(k).m_128451_("left")).append("s ");
        }
        return sb.toString().trim();
    }

    public static void wipe(Player p) {
        // Removes the whole root; the next root call recreates it empty.
        p.getPersistentData().m_128473_(ROOT);
    }

    private static CompoundTag root(Player p) {
        CompoundTag data = p.getPersistentData();
        // A missing entry or one of another type is replaced by an empty compound, so even
        // read-only calls like active and describe leave a root behind.
        if (!data.m_128425_(ROOT, 10)) {
            data.m_128365_(ROOT, new CompoundTag());
        }
        return data.m_128469_(ROOT);
    }
}
