/*
 * Declares the mod's two Forge config specs, the common one in toddfang-common.toml and the
 * per-player client one, and then copies the common values into static fields of the gameplay
 * classes. The static block builds both specs once, when the class loads, which happens before
 * ToddFangMod registers them. Forge then fires ModConfigEvent on each load or reload, onConfig
 * keeps only events for COMMON_SPEC, and apply() turns the minute-based pacing into ticks before
 * pushing every value out. Public fields that apply() never copies, like the client visuals or the
 * combat stats other than knives, have to be read live through get().
 */
package com.example.toddfang;

import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Pacing;
import com.example.toddfang.mind.Scheme;
import com.example.toddfang.mind.Sight;
import com.example.toddfang.mind.Survival;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.todd.Foresight;
import com.example.toddfang.todd.Knives;
import com.example.toddfang.todd.Senses;
import com.example.toddfang.todd.Veil;
import com.example.toddfang.todd.act.SleepAct;
import com.example.toddfang.world.Tracks;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * The common levers, in toddfang-common.toml, plus the per-player visuals.
 *
 * <p>All pacing is in minutes of play.</p>
 */
public final class ToddConfig {
    /**
     * Built at the end of the static block; onConfig compares against it by identity to tell the
     * common config's events from the client's.
     */
    public static final ForgeConfigSpec COMMON_SPEC;

    /**
     * These package-private handles are read only inside this class, by apply(), spawns() and
     * describe(); the public ones below are exposed so other packages can call get() on them
     * directly.
     */
    static ForgeConfigSpec.BooleanValue spawn;
    static ForgeConfigSpec.BooleanValue lethal;
    static ForgeConfigSpec.BooleanValue needReason;
    static ForgeConfigSpec.BooleanValue wolf;
    static ForgeConfigSpec.BooleanValue fakeDeath;

    /**
     * Each min/max pair can be saved inverted in the file; apply() reorders every pair with
     * Math.min/Math.max rather than rejecting it.
     */
    static ForgeConfigSpec.IntValue encMin;
    static ForgeConfigSpec.IntValue encMax;
    static ForgeConfigSpec.IntValue beatMin;
    static ForgeConfigSpec.IntValue beatMax;
    static ForgeConfigSpec.IntValue firstMin;
    static ForgeConfigSpec.IntValue firstMax;

    static ForgeConfigSpec.IntValue minTalks;
    static ForgeConfigSpec.IntValue minMinutes;
    /**
     * Bounded to 0.001..1.0, so the ramp can never be zero and never more than the full 0..1 scale
     * in one minute.
     */
    static ForgeConfigSpec.DoubleValue rise;

    /** Minutes of play for HALF of what he thinks of you to fade. */
    static ForgeConfigSpec.DoubleValue memory;

    static ForgeConfigSpec.BooleanValue backstab;
    static ForgeConfigSpec.BooleanValue sleepKnife;
    static ForgeConfigSpec.BooleanValue homeAmbush;
    static ForgeConfigSpec.BooleanValue routeAmbush;
    static ForgeConfigSpec.BooleanValue sleepAttack;
    static ForgeConfigSpec.BooleanValue afterVictory;
    static ForgeConfigSpec.BooleanValue openHunt;
    static ForgeConfigSpec.BooleanValue arson;
    /**
     * Both chances are probabilities in 0.0..1.0; apply() passes them on unchanged, to
     * Scheme.sleepKnifeChance and SleepAct.wakeBase.
     */
    static ForgeConfigSpec.DoubleValue sleepKnifeChance;
    static ForgeConfigSpec.DoubleValue wakeChance;

    /**
     * Only logged and described here; apply() copies it nowhere, so its readers call get()
     * themselves.
     */
    public static ForgeConfigSpec.BooleanValue foresight;

    public static ForgeConfigSpec.BooleanValue knowsLines;
    public static ForgeConfigSpec.BooleanValue claims;
    public static ForgeConfigSpec.BooleanValue wink;
    public static ForgeConfigSpec.BooleanValue companion;
    static ForgeConfigSpec.BooleanValue divineProtection;
    static ForgeConfigSpec.IntValue knowsCooldown;

    static ForgeConfigSpec.IntValue readRadius;
    static ForgeConfigSpec.DoubleValue interceptChance;

    /**
     * Of the combat values only knives is pushed out by apply(), into Knives.MAX; the health,
     * damage and speed values stay live handles read through get().
     */
    public static ForgeConfigSpec.DoubleValue humanHealth;
    public static ForgeConfigSpec.DoubleValue humanDamage;
    public static ForgeConfigSpec.DoubleValue wolfHealth;
    public static ForgeConfigSpec.DoubleValue wolfDamage;
    public static ForgeConfigSpec.DoubleValue wolfSpeed;
    public static ForgeConfigSpec.IntValue knives;

    static ForgeConfigSpec.DoubleValue sightSpeed;
    static ForgeConfigSpec.DoubleValue fov;
    static ForgeConfigSpec.DoubleValue hearing;


    /**
     * Built from a separate builder, so none of its keys land in the common file; onConfig ignores
     * its events, so its values take effect only where code reads them through get().
     */
    public static final ForgeConfigSpec CLIENT_SPEC;
    public static ForgeConfigSpec.BooleanValue fearFx;
    public static ForgeConfigSpec.BooleanValue staminaBar;
    public static ForgeConfigSpec.BooleanValue desperateRun;
    public static ForgeConfigSpec.BooleanValue heartbeatPulse;
    public static ForgeConfigSpec.BooleanValue fearOverShaderpack;
    public static ForgeConfigSpec.DoubleValue heartbeatVolume;

    static {
        // Each push opens a TOML section and each pop closes it; a missing pop would nest the next
        // group's keys inside the previous section.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment("Todd in general").push("general");
        spawn = b.comment("Todd arrives in the world (the toddEnabled gamerule must also be true)")
                .define("spawn", true);
        lethal = b.comment("Todd can decide to kill you. false = he distrusts and threatens, but never reaches the lethal phase")
                .define("lethal", true);
        needReason = b.comment("To turn lethal he needs a REASON (a caught lie, things from other loops, "
                + "following him several times...). false = accumulated suspicion is enough")
                .define("needReason", true);
        wolf = b.comment("On his first death, if he believes you are a predator or a monster, he becomes the wolf")
                .define("wolf", true);
        fakeDeath = b.comment("On his first death, otherwise, he fakes dying and returns bandaged")
                .define("fakeDeath", true);
        b.pop();

        b.comment("Encounter pacing (minutes of play)").push("pacing");
        // defineInRange takes key, default, minimum, maximum, in that order. Encounter bounds
        // allow 1..240 minutes, so once converted in apply() they stay at most 288000 ticks and
        // never overflow an int.
        encMin = b.defineInRange("encounterMinMinutes", 15, 1, 240);
        encMax = b.defineInRange("encounterMaxMinutes", 20, 1, 240);
        beatMin = b.comment("Small signals between encounters").defineInRange("signalMinMinutes", 3, 1, 120);
        beatMax = b.defineInRange("signalMaxMinutes", 6, 1, 120);
        // Unlike the other pacing values, first contact may be 0 minutes, which gives a zero-tick
        // window in apply().
        firstMin = b.comment("The first encounter, after he has arrived").defineInRange("firstContactMinMinutes", 4, 0, 120);
        firstMax = b.defineInRange("firstContactMaxMinutes", 7, 0, 120);
        b.pop();

        b.comment("How fast he wants you dead").push("intent");
        minTalks = b.comment("Talks before he can turn lethal (without hard evidence)").defineInRange("minTalks", 2, 0, 20);
        minMinutes = b.comment("Minutes since he met you before he can turn lethal").defineInRange("minMinutes", 20, 0, 600);
        rise = b.comment("Maximum intent rise per minute (0..1)").defineInRange("risePerMinute", 0.04, 0.001, 1.0);
        memory = b.comment("Minutes of play for HALF of what he thinks of you to fade (slower with serious reasons). "
                + "Lower = he forgets faster").defineInRange("memoryHalfLifeMinutes", 75.0, 10.0, 1000.0);
        b.pop();

        b.comment("The ways he kills").push("schemes");
        backstab = b.define("backstab", true);
        sleepKnife = b.comment("The small knife with the sedative").define("sleepKnife", true);
        sleepKnifeChance = b.defineInRange("sleepKnifeChance", 0.2, 0.0, 1.0);
        homeAmbush = b.comment("Waits inside your home while you are out").define("homeAmbush", true);
        routeAmbush = b.comment("Waits hidden on the road you always take").define("routeAmbush", true);
        sleepAttack = b.comment("Comes in while you sleep").define("sleepAttack", true);
        // Only this base chance is configurable; the door and animal bonuses named in the file
        // comment are not defined here.
        wakeChance = b.comment("Base chance of waking when he reaches the bed (+30% door, +25% animal)")
                .defineInRange("sleepWakeChance", 0.3, 0.0, 1.0);
        afterVictory = b.comment("The backstab after a victory together").define("afterVictory", true);
        openHunt = b.comment("The open hunt").define("openHunt", true);
        arson = b.comment("Sets your house on fire while you are away (rare: once every few days at most)")
                .define("arson", true);
        b.pop();

        b.comment("Foresight and reading people").push("mind");
        foresight = b.comment("Learns your habits and waits where you will go").define("foresight", true);
        interceptChance = b.comment("Chance that an encounter happens further along your road instead of him coming to you")
                .defineInRange("interceptChance", 0.6, 0.0, 1.0);
        readRadius = b.comment("How many blocks away he reads your tracks from").defineInRange("trackReadRadius", 48, 8, 256);
        knowsLines = b.comment("Tells you specific things he knows about you").define("knowsLines", true);
        knowsCooldown = b.comment("Minimum seconds between two 'I know something about you' lines")
                .defineInRange("knowsCooldownSeconds", 600, 30, 7200);
        claims = b.comment("Verifies the things you tell him (home, tent, bag...)").define("verifyClaims", true);
        wink = b.comment("Closes one eye and says so when he changes his mind about you")
                .define("winkOnOpinionChange", true);
        companion = b.comment("Asks you to travel together").define("companion", true);
        divineProtection = b.comment("Divine Protection: while ambushing or stalking you can't see him "
                + "(only the air bending); you expose him by staring his way for a long time")
                .define("divineProtection", true);
        b.pop();

        b.comment("Combat").push("combat");
        humanHealth = b.defineInRange("humanHealth", 50.0, 1.0, 2048.0);
        humanDamage = b.defineInRange("humanDamage", 11.0, 0.0, 1000.0);
        wolfHealth = b.defineInRange("wolfHealth", 90.0, 1.0, 2048.0);
        wolfDamage = b.defineInRange("wolfDamage", 16.0, 0.0, 1000.0);
        wolfSpeed = b.defineInRange("wolfSpeed", 0.35, 0.05, 2.0);
        knives = b.comment("Throwing knives").defineInRange("knives", 5, 0, 32);
        b.pop();

        b.comment("His senses (he recognises you gradually, walls muffle sound)").push("senses");
        sightSpeed = b.comment("How fast he recognises you once you're in view. 1 = about 0.7 s in front "
                + "of him up close, seconds at the edge of his vision or far away; 2 = twice as fast")
                .defineInRange("sightSpeed", 1.0, 0.1, 10.0);
        fov = b.comment("Half-angle of his full vision, degrees (beyond it, 30 more degrees where he only catches movement)")
                .defineInRange("visionHalfAngle", 70.0, 20.0, 150.0);
        hearing = b.comment("How far he hears your steps (1 = walking 12 blocks, sprinting 24, sneaking 3; walls x0.6)")
                .defineInRange("hearing", 1.0, 0.0, 3.0);
        b.pop();

        // From here on the common builder b is no longer used; every common key has to be defined
        // above this line.
        COMMON_SPEC = b.build();

        ForgeConfigSpec.Builder c = new ForgeConfigSpec.Builder();
        c.comment("Visuals only, per player").push("client");
        fearFx = c.comment("Fear on screen (grain, vignette, the pulsing frame)").define("fearEffects", true);
        fearOverShaderpack = c.comment("The fear shader over a shaderpack's picture (off: with some packs, such as "
                + "Solas, the screen turns black)").define("fearOverShaderpack", false);
        heartbeatPulse = c.comment("The frame pulsing with the heartbeat").define("heartbeatPulse", true);
        heartbeatVolume = c.comment("Heartbeat volume (0 = mute)").defineInRange("heartbeatVolume", 1.0, 0.0, 1.0);
        staminaBar = c.comment("The stamina bar during chases").define("staminaBar", true);
        desperateRun = c.comment("The desperate first-person run (head roll, arms)").define("desperateRun", true);
        c.pop();
        CLIENT_SPEC = c.build();
    }

    private ToddConfig() {}

    /**
     * The common config's events reach this listener on first load and on every reload, so edits
     * to the file apply without a restart. The client config's events arrive too and are dropped
     * by the identity check.
     */
    public static void onConfig(ModConfigEvent e) {
        if (e.getConfig().getSpec() == COMMON_SPEC) apply();
    }

    /**
     * Pacing is converted at 1200 ticks per minute (20 ticks per second times 60). For example,
     * with encounterMin 20 and encounterMax 15 saved inverted, lo is 15 and hi is 20, giving
     * ENCOUNTER_MIN 18000 and ENCOUNTER_MAX 24000 ticks. Intent, memory, cooldown and senses
     * values are copied unconverted, in their own units.
     */
    static void apply() {
        // minutes to ticks (1200 per minute)
        int lo = Math.min(encMin.get(), encMax.get());
        // Reordering guarantees ENCOUNTER_MIN <= ENCOUNTER_MAX for whatever picks a value between
        // them, even when the file has them swapped.
        int hi = Math.max(encMin.get(), encMax.get());
        Pacing.ENCOUNTER_MIN = lo * 1200;
        Pacing.ENCOUNTER_MAX = hi * 1200;
        Pacing.BEAT_MIN = Math.min(beatMin.get(), beatMax.get()) * 1200;
        Pacing.BEAT_MAX = Math.max(beatMin.get(), beatMax.get()) * 1200;
        Pacing.FIRST_CONTACT_MIN = Math.min(firstMin.get(), firstMax.get()) * 1200;
        Pacing.FIRST_CONTACT_MAX = Math.max(firstMin.get(), firstMax.get()) * 1200;

        // MIN_MINUTES and RISE_PER_MIN stay in minutes; only the Pacing fields are held in ticks.
        Intent.MIN_TALKS = minTalks.get();
        Intent.MIN_MINUTES = minMinutes.get();
        Intent.RISE_PER_MIN = rise.get();
        // The memory half-life goes to Theory, not Intent, and keeps its unit of minutes.
        Theory.HALF_LIFE_MIN = memory.get();
        Intent.lethalAllowed = lethal.get();
        Intent.needReason = needReason.get();

        Scheme.backstab = backstab.get();
        Scheme.sleepKnife = sleepKnife.get();
        Scheme.sleepKnifeChance = sleepKnifeChance.get();
        Scheme.homeAmbush = homeAmbush.get();
        Scheme.routeAmbush = routeAmbush.get();
        Scheme.sleepAttack = sleepAttack.get();
        Scheme.afterVictory = afterVictory.get();
        Scheme.openHunt = openHunt.get();
        Scheme.arson = arson.get();

        Survival.wolf = wolf.get();
        Survival.fakeDeath = fakeDeath.get();

        SleepAct.wakeBase = wakeChance.get();
        Tracks.readRadius = readRadius.get();

        // The cooldown stays in seconds, as the key knowsCooldownSeconds says; no tick conversion
        // is applied.
        Foresight.KNOWS_COOLDOWN_S = knowsCooldown.get();
        Foresight.interceptChance = interceptChance.get();
        Knives.MAX = knives.get();
        Veil.enabled = divineProtection.get();

        Sight.speed = sightSpeed.get();
        Sight.fovDeg = fov.get();
        Senses.HEARING = hearing.get();

        // Logs the reordered encounter bounds lo and hi, not the raw file values, so the log shows
        // what Pacing actually received.
        ToddFangMod.LOGGER.info("[Todd] config: letale {}, ragione {}, incontri {}-{} min, lupo {}, previsione {}",
                lethal.get(), needReason.get(), lo, hi, wolf.get(), foresight.get());
    }

    /**
     * Reads the live value on every call; the toddEnabled gamerule mentioned in the spawn key's
     * comment is checked elsewhere.
     */
    public static boolean spawns() {
        return spawn.get();
    }

    /**
     * Builds a one-line summary straight from the config handles, not from the copied fields, so
     * encounter and signal bounds appear as saved, even when inverted, and values are shown in
     * their file units, not ticks.
     */
    public static String describe() {
        return "lethal " + lethal.get() + ", needs a reason " + needReason.get()
                + ", encounters " + encMin.get() + "-" + encMax.get()
                + " min, signals " + beatMin.get() + "-" + beatMax.get() + " min"
                + ", min talks " + minTalks.get() + ", min minutes " + minMinutes.get()
                + ", ramp " + rise.get() + ", memory " + memory.get() + " min"
                + " | wolf " + wolf.get() + ", fake death " + fakeDeath.get()
                + " | schemes: backstab " + backstab.get() + ", sedative " + sleepKnife.get()
                + " (" + sleepKnifeChance.get() + "), home " + homeAmbush.get()
                + ", road " + routeAmbush.get() + ", sleep " + sleepAttack.get()
                + " (wake " + wakeChance.get() + "), victory " + afterVictory.get()
                + ", hunt " + openHunt.get()
                + " | foresight " + foresight.get() + " (" + interceptChance.get()
                + ", tracks " + readRadius.get() + "), knows " + knowsLines.get()
                + " (" + knowsCooldown.get() + " s), claims " + claims.get()
                + ", wink " + wink.get() + ", companion " + companion.get()
                + ", veil " + divineProtection.get()
                + " | human " + humanHealth.get() + "/" + humanDamage.get()
                + ", wolf " + wolfHealth.get() + "/" + wolfDamage.get() + "/" + wolfSpeed.get()
                + ", knives " + knives.get()
                + " | sight " + sightSpeed.get() + " (" + fov.get() + " deg), hearing " + hearing.get();
    }
}
