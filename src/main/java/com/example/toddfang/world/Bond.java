/*
 * Holds what Todd knows about one player and stores it under a single root key in that player's
 * persistent data. of builds a new Bond from that tag each time and save writes the whole tag
 * back, so changes last only if save is called on the same object. observe shows the usual cycle:
 * read, update the theory, decide whether Todd should comment, save, then report. carryOver copies
 * this root and two other roots between players; wipe removes only this one.
 */
package com.example.toddfang.world;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Episodes;
import com.example.toddfang.mind.Fact;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Pacing;
import com.example.toddfang.mind.Rng;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.todd.Opinion;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Ciò che Todd sa di un giocatore.
 * Vive sul giocatore, nel persistentData di Forge; se manca, parte vuoto.
 */
public final class Bond {
    /** Cambiare questa stringa è il reset pulito quando lo schema cambia. */
    private static final String ROOT = "ToddBond4";

    public final Theory theory = new Theory();
    public final Intent intent = new Intent();
    public final Pacing pacing = new Pacing();
    /** Primo incontro avvenuto. */
    public boolean met;
    public int talks;
    /**
     * Converted by knownMinutes at 1200 ticks per minute; 36000 ticks is 30 minutes.
     */
    public long knownTicks;
    /** Fatti rivelati a questo giocatore ({@link Fact}). */
    public int told;

    public boolean saveUsed;

    public boolean sleepKnifeUsed;
    /** Il prossimo arrivo da questo giocatore è bendato. */
    public boolean bandagedReturnDue;
    /** Quando il sospetto cambia banda, lei dice perché — ma non per ogni prova. */
    public int opinionCooldown;

    /** Casa del giocatore, se nota; null = nessuna. */
    @Nullable public BlockPos home;
    /** Giorno assoluto dell'uccisione (-1 = mai). */
    public long killedDay = -1;
    /**
     * Defaults to -100 when missing, unlike killedDay, which defaults to -1.
     */
    public long arsonDay = -100;

    public final Episodes episodes = new Episodes();

    /**
     * flags and said are nested tags stored whole, holding boolean flags and per-line counters
     * under caller-chosen keys.
     */
    private CompoundTag flags = new CompoundTag();
    private CompoundTag said = new CompoundTag();
    public int knowsCooldown;

    private Bond() {}

    /** Legge il bond di p; se manca, parte vuoto. */
    public static Bond of(Player p) {
        // Keys that are missing read as zero or false. home, killedDay and arsonDay are checked
        // for presence first, so they get null, -1 and -100 instead.
        Bond b = new Bond();
        CompoundTag t = p.getPersistentData().m_128469_(ROOT);
        if (t.m_128441_("theory")) b.theory.load(toDoubles(t.m_128467_("theory")));
        b.intent.set(t.m_128459_("intent"));
        if (t.m_128441_("pacing")) b.pacing.load(t.m_128467_("pacing"));
        b.met = t.m_128471_("met");
        b.talks = t.m_128451_("talks");
        b.knownTicks = t.m_128454_("known");
        b.told = t.m_128451_("told");
        b.saveUsed = t.m_128471_("saveUsed");
        b.sleepKnifeUsed = t.m_128471_("sleepUsed");
        b.bandagedReturnDue = t.m_128471_("bandaged");
        // home is packed into a single long and unpacked here.
        b.home = t.m_128441_("home") ? BlockPos.m_122022_(t.m_128454_("home")) : null;
        b.killedDay = t.m_128441_("killedDay") ? t.m_128454_("killedDay") : -1;
        b.arsonDay = t.m_128441_("arsonDay") ? t.m_128454_("arsonDay") : -100;
        b.flags = t.m_128469_("flags");
        b.said = t.m_128469_("said");
        b.knowsCooldown = t.m_128451_("knowsCd");
        b.opinionCooldown = t.m_128451_("opinionCd");
        if (t.m_128441_("episodes")) b.episodes.load(t.m_128467_("episodes"));
        return b;
    }

    /** Salva il bond sul giocatore. */
    public void save(Player p) {
        // A fresh tag replaces the whole root, so any key not written here is dropped; home is
        // left out when null, and of then reads it back as null.
        CompoundTag t = new CompoundTag();
        t.m_128365_("theory", new net.minecraft.nbt.LongArrayTag(toLongs(theory.save())));
        t.m_128347_("intent", intent.value());
        t.m_128365_("pacing", new net.minecraft.nbt.LongArrayTag(pacing.save()));
        t.m_128379_("met", met);
        t.m_128405_("talks", talks);
        t.m_128356_("known", knownTicks);
        t.m_128405_("told", told);
        t.m_128379_("saveUsed", saveUsed);
        t.m_128379_("sleepUsed", sleepKnifeUsed);
        t.m_128379_("bandaged", bandagedReturnDue);
        if (home != null) t.m_128356_("home", home.m_121878_());
        t.m_128356_("killedDay", killedDay);
        t.m_128356_("arsonDay", arsonDay);
        t.m_128365_("flags", flags);
        t.m_128365_("said", said);
        t.m_128405_("knowsCd", knowsCooldown);
        t.m_128405_("opinionCd", opinionCooldown);
        t.m_128365_("episodes", new net.minecraft.nbt.LongArrayTag(episodes.save()));
        p.getPersistentData().m_128365_(ROOT, t);
    }

    /** Da quanti minuti di gioco questo giocatore è conosciuto. */
    public double knownMinutes() {
        // Example: 36000 ticks gives 30.0 minutes.
        return knownTicks / 1200.0;
    }

    /**
     * Azzera teoria, intento, episodi e {@code saveUsed}; conserva {@code told}.
     * Il {@link Pacing} riparte come dopo un incontro.
     */
    public void forgive(Rng rng) {
        // told, talks, flags and the cooldowns stay as they are; only the listed state is reset.
        theory.forgive();
        intent.set(0.0);
        episodes.clear();
        saveUsed = false;
        pacing.encountered(rng);
    }

    /**
     * Copia i dati persistenti di Todd (Bond, Claims, Tracks) da un giocatore a un altro.
     */
    public static void carryOver(Player from, Player to) {
        // Bond + Claims + Tracks: copiati solo se presenti
        for (String key : new String[]{ROOT, "ToddClaims4", "ToddTracks4"}) {
            // Only roots present on the source are copied; roots missing there are left unchanged
            // on the target, not removed.
            if (from.getPersistentData().m_128441_(key))
                to.getPersistentData().m_128365_(key, from.getPersistentData().m_128423_(key).m_6426_());
        }
    }

    // --- bandierine generiche ---
    public boolean flag(String k) { return flags.m_128471_(k); }
    /** Quante volte è già stata detta la riga k; poi incrementa. */
    public int nextSaid(String k) { int n = said.m_128451_(k); said.m_128405_(k, n + 1); return n; }
    public void setFlag(String k, boolean v) { flags.m_128379_(k, v); }

    /** Registra che il fatto è stato rivelato, anche nel registro globale. */
    public void tell(ServerPlayer sp, Fact f) {
        // told is a bit mask, so telling the same fact twice changes nothing.
        told |= f.bit();
        Chronicle c = Chronicle.get();
        // The per-player bit is set even when there is no Chronicle; only the global record is
        // skipped.
        if (c != null) c.learn(sp.m_20148_(), f);
    }

    /** Se il fatto è già stato rivelato. */
    public boolean told(Fact f) { return f.in(told); }

    /** Registra una prova e la salva. Se il sospetto cambia banda, Todd reagisce. */
    public static void observe(ServerPlayer sp, Theory.Evidence e) { observe(sp, e, null); }

    /**
     * @param line riga fornita dall'evento che conosce il contesto — vince sul
     *             generico, e fa parlare anche quando il sospetto non cambia banda
     */
    public static void observe(ServerPlayer sp, Theory.Evidence e,
                               @javax.annotation.Nullable String line) {
        // Reads a fresh Bond, records suspicion and the dominant hypothesis before and after the
        // evidence, then saves, logs, and finally lets Opinion react.
        Bond b = Bond.of(sp);
        int before = b.theory.suspicion();
        Theory.Hyp domBefore = b.theory.dominant();
        double w = b.theory.observe(e);
        int after = b.theory.suspicion();
        Theory.Hyp domAfter = b.theory.dominant();

        // Example: suspicion going from 34 to 36 moves from band 0 to band 1 and counts as a shift
        // even if the dominant hypothesis stays the same.
        boolean shifted = domAfter != domBefore || band(before) != band(after);
        // A given line always speaks; otherwise a shift speaks only when opinionCooldown is 0 or
        // below. Each time Todd speaks the cooldown goes back to 60, and this method never lowers
        // it.
        boolean tell = line != null || (shifted && b.opinionCooldown <= 0);
        if (tell) b.opinionCooldown = 60;
        b.save(sp);
        ToddFangMod.LOGGER.info("[Todd] prova {} (x{}) su {} (sospetto {} -> {}; {})",
                e, Math.round(w * 100) / 100.0, sp.m_7755_().getString(),
                before, after, b.theory.describe());
        if (tell) Opinion.changed(sp, domBefore, domAfter, after > before, e, line);
    }

    // fasce di sospetto: 0 sotto 35, 1 sotto 60, 2 oltre
    private static int band(int suspicion) {
        // Examples: 34 is band 0, 35 and 59 are band 1, and 60 is band 2.
        return suspicion < 35 ? 0 : suspicion < 60 ? 1 : 2;
    }

    /** Cancella il bond del giocatore. */
    public static void wipe(Player p) {
        // Removes only the bond root; the claims and tracks roots copied by carryOver stay.
        p.getPersistentData().m_128473_(ROOT);
    }

    // --- (de)serializzazione doubles<->longs: i double si salvano come bit in un long array ---
    private static long[] toLongs(double[] d) {
        long[] l = new long[d.length];
        // The bit-pattern conversion reads back the same double values that were saved.
        for (int i = 0; i < d.length; i++) l[i] = Double.doubleToLongBits(d[i]);
        return l;
    }

    private static double[] toDoubles(long[] l) {
        double[] d = new double[l.length];
        for (int i = 0; i < l.length; i++) d[i] = Double.longBitsToDouble(l[i]);
        return d;
    }
}
